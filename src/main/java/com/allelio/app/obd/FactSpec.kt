/*
 * Declares a plain serializable record of text and number fields, with no behaviour beyond the
 * generated equality, copy and serializer.
 */
package com.allelio.app.obd

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional and fills
 * missing ones with an empty string or zero.
 */
@Serializable
data class FactSpec(
    val src: String = "",
    val model: String = "",
    val year: Int = 0,
    val engine_cc: Int = 0,
    val cylinders: Int = 0,
    val power_kw: Int = 0,
    val fuel: String = "",
    val gearbox: String = "",
    val drive: String = "",
    val body: String = "",
    val mass_kg: Int = 0,
    val l100_city: Double = 0.0,
    val l100_hwy: Double = 0.0,
    val l100_comb: Double = 0.0,
    val turbo: Int = 0
)
