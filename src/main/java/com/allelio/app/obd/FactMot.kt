/*
 * Serializable value holding test statistics for one year, with engine, section and defect
 * breakdowns as lists.
 */
package com.allelio.app.obd

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional when
 * decoding.
 */
@Serializable
data class FactMot(
    val year: Int = 0,
    val tests: Long = 0,
    val fail_rate: Double = 0.0,
    val avg_fail_rate: Double = 0.0,
    val km_avg: Int = 0,
    val km_avg_age: Int = 0,
    val engines: List<MotEngine> = emptyList(),
    val sections: List<MotSection> = emptyList(),
    val defects: List<MotDefect> = emptyList(),
)
