/*
 * Immutable record; data-class equality compares all four fields, including list contents.
 */
package com.allelio.app.obd

data class Finding(
    val key: String,
    val level: Int,
    val codes: List<String>,
    val past: Boolean,
)
