/*
 * Immutable record pairing a key with separate supported and complete flags.
 */
package com.allelio.app.obd

data class Monitor(
    val key: String,
    val supported: Boolean,
    val complete: Boolean,
)
