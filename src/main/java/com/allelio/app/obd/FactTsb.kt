/*
 * Serializable record whose defaults let decoding succeed when fields are absent.
 */
package com.allelio.app.obd

import kotlinx.serialization.Serializable

@Serializable
data class FactTsb(val id: String = "", val summary: String = "", val lang: String = "")
