/*
 * Serializable record whose defaults let decoding succeed when any field is missing.
 */
package com.allelio.app.obd

import kotlinx.serialization.Serializable

@Serializable
data class MotDefect(
    val id: String = "",
    val section: String = "",
    val text: String = "",
    val rate: Double = 0.0,
    val lang: String = "",
)
