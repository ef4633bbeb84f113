/*
 * Serializable record; absent fields decode to empty fuel, zero cc and share.
 */
package com.allelio.app.obd

import kotlinx.serialization.Serializable

@Serializable
data class MotEngine(val fuel: String = "", val cc: Int = 0, val share: Double = 0.0)
