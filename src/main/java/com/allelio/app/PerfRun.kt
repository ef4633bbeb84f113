/*
 * Serializable record of one run for a car, where every timing field is nullable and defaults to
 * null if missing from the input.
 */
package com.allelio.app

import kotlinx.serialization.Serializable

@Serializable
data class PerfRun(
    val time: Long,
    val carId: String,
    val t60: Double? = null,
    val t100: Double? = null,
    val t60to100: Double? = null,
    val t400: Double? = null,
    val v400: Double? = null,
)
