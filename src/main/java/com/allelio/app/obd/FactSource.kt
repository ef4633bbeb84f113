package com.allelio.app.obd

import kotlinx.serialization.Serializable

/**
 * Provenance block for dataset origin metadata.
 *
 * @property name Dataset source name
 * @property license License identifier
 * @property updated Publication date
 */
@Serializable
data class FactSource(
    val name: String = "",
    val license: String = "",
    val updated: String = ""
)
