package com.allelio.app

/**
 * Process-wide holder of make, model and year. The state is static, so every caller shares it.
 * Strings start empty and year starts at 0.
 */
object CarFactsTarget {
    var make: String = ""
    var model: String = ""
    var year: Int = 0
}
