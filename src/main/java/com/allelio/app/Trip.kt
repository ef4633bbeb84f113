/*
 * Serializable record of one trip: start, end, km, liters, top speed and car.
 */
package com.allelio.app

import kotlinx.serialization.Serializable

@Serializable
data class Trip(
    val start: Long,
    val end: Long,
    val km: Double,
    val liters: Double,
    val maxKmh: Double,
    val carId: String = ""
)
