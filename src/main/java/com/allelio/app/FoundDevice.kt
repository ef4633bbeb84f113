package com.allelio.app

/** An adapter the user can connect to: a Bluetooth device DeviceFinder reported, a Wi-Fi address or the demo car. */
data class FoundDevice(
    val name: String,
    val address: String,
    val kind: DevKind,
    val bonded: Boolean,
    val rssi: Int,
) {
    /** Names that ELM327 adapters commonly carry; such devices sort first. */
    val likelyObd: Boolean
        get() = listOf("obd", "elm", "link", "vgate", "icar", "konnwei", "veepeak", "carista")
            .any { name.contains(it, ignoreCase = true) }
}
