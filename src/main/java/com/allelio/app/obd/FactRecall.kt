package com.allelio.app.obd

import kotlinx.serialization.Serializable

/**
 * One safety recall entry.
 *
 * @property id Recall campaign identifier
 * @property date Report date
 * @property component Affected component category
 * @property units Affected unit count
 * @property defect Defect summary
 * @property consequence Failure consequence
 * @property remedy Remedy action description
 * @property do_not_drive True if the recall advises against driving
 * @property park_outside True if the recall advises parking outdoors
 * @property lang Language of the text fields
 * @property src Source identifier
 */
@Serializable
data class FactRecall(
    val id: String = "",
    val date: String = "",
    val component: String = "",
    val units: Long = 0L,
    val defect: String = "",
    val consequence: String = "",
    val remedy: String = "",
    val do_not_drive: Boolean = false,
    val park_outside: Boolean = false,
    val lang: String = "",
    val src: String = ""
)
