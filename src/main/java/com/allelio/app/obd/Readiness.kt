package com.allelio.app.obd

/** Readiness de los monitores. */
data class Readiness(
    val milOn: Boolean,
    val dtcCount: Int,
    val compression: Boolean,
    val monitors: List<Monitor>,
)
