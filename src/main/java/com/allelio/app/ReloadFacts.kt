/*
 * Calls CarFacts.fetch, passing true as the flag only when reload is above zero, so 0 gives false.
 */
package com.allelio.app

import com.allelio.app.obd.CarFacts

suspend fun reloadFacts(region: String, make: String, model: String, year: Int, lang: String, reload: Int) =
    CarFacts.fetch(region, make, model, year, lang, reload > 0)
