/*
 * Serializable record describing one code entry, with its explanation, cause pairs, symptoms, a
 * min–max cost range and source and time metadata.
 */
package com.allelio.app.obd

import kotlinx.serialization.Serializable

/**
 * Decoding requires only code, scope and title; every other field falls back to its empty, false
 * or zero default.
 */
@Serializable
data class OnlineDtc(
    val code: String,
    val scope: String,
    val title: String,
    val descr: String = "",
    val causes: List<Pair<String, String>> = emptyList(),
    val symptoms: List<String> = emptyList(),
    val limp: Boolean = false,
    val costMin: Int = 0,
    val costMax: Int = 0,
    val auto: Boolean = false,
    val lang: String = "",
    val source: String = "",
    val time: Long = 0L
)
