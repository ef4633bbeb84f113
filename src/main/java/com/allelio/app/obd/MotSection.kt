/*
 * Serializable record of a section, a numeric rate and a lang string; each field defaults when
 * absent.
 */
package com.allelio.app.obd

import kotlinx.serialization.Serializable

@Serializable
data class MotSection(val section: String = "", val rate: Double = 0.0, val lang: String = "")
