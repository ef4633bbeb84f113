/*
 * Returns CarFacts.cached for the given region, vehicle and language, unchanged.
 */
package com.allelio.app

import com.allelio.app.obd.CarFacts

suspend fun loadCachedFacts(region: String, make: String, model: String, year: Int, lang: String) =
    CarFacts.cached(region, make, model, year, lang)
