/*
 * Calls CarFacts.fetch with the given arguments, always passing true as its final flag.
 */
package com.allelio.app

import com.allelio.app.obd.CarFacts

suspend fun fetchFacts(region: String, make: String, model: String, year: Int, lang: String) =
    CarFacts.fetch(region, make, model, year, lang, true)
