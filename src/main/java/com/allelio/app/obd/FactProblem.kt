/*
 * Serializable value holding count fields for one component, alongside a lang string.
 */
package com.allelio.app.obd

import kotlinx.serialization.Serializable

/**
 * Empty-string and zero defaults let missing keys decode without error.
 */
@Serializable
data class FactProblem(
    val component: String = "",
    val n: Long = 0,
    val crash: Long = 0,
    val fire: Long = 0,
    val injured: Long = 0,
    val deaths: Long = 0,
    val lang: String = "",
)
