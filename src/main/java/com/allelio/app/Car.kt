package com.allelio.app

import kotlinx.serialization.Serializable

/**
 * Only id and name lack defaults, so decoding requires both keys.
 */
@Serializable
data class Car(
    val id: String,
    val name: String,
    val vin: String = "",
    val spec: CarSpec? = null,
    // Текущий общий пробег (км) и момент последней его отметки.
    val odoKm: Int = 0,
    val odoTime: Long = 0L,
)
