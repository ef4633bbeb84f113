/*
 * Bundles the settings and the lists of cars, trips, scans, files, services and perf runs into one
 * serializable value.
 */
package com.allelio.app

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so AppData() starts with empty lists, and decoding fills any
 * missing field with its default.
 */
@Serializable
data class AppData(
    val settings: Settings = Settings(),
    val cars: List<Car> = emptyList(),
    val trips: List<Trip> = emptyList(),
    val scans: List<ScanRecord> = emptyList(),
    val files: List<SavedFile> = emptyList(),
    val services: List<ServiceItem> = emptyList(),
    val perf: List<PerfRun> = emptyList(),
)
