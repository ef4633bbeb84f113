/*
 * Forwards region and query unchanged to CarFacts.search and returns its result.
 */
package com.allelio.app

import com.allelio.app.obd.CarFacts

suspend fun searchFacts(region: String, query: String) =
    CarFacts.search(region, query)
