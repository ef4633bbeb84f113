package com.allelio.app.obd

import kotlinx.serialization.Serializable

/** A make and model pair. */
@Serializable
data class CarHit(val make: String = "", val model: String = "")
