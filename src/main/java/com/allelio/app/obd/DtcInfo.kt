package com.allelio.app.obd

/**
 * Result of [DtcDb.info]: brand, readable name, severity and
 * causes.
 *
 * @param severity severity from the table. For a code not in the table —
 *  the family's severity.
 * @param known whether the code was found in the table (otherwise the title is family detection
 *  and causes are empty).
 * @param brand the name of the brand whose specific entry was used, or empty if the
 *  entry is a generic one.
 */
data class DtcInfo(
    val code: String,
    val title: String,
    val severity: Int,
    val causes: String,
    val known: Boolean,
    val brand: String = "",
)
