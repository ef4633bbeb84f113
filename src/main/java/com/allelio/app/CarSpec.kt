/*
 * Holds one vehicle's identity, engine and control-unit details as a serializable value, with
 * every field defaulted to empty, false or zero so partial records still build.
 */
package com.allelio.app

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to these defaults; year, power and displacement stay text, so no number
 * parsing happens here.
 */
@Serializable
data class CarSpec(
    val make: String = "", val model: String = "", val year: String = "",
    val engine: String = "", val displacement: String = "", val fuel: String = "",
    val power: String = "", val body: String = "", val wheelbase: String = "",
    val drive: String = "", val gearbox: String = "", val country: String = "",
    val ecuName: String = "", val ecuPart: String = "", val calibration: String = "",
    val obdStd: String = "", val online: Boolean = false, val time: Long = 0L
)
