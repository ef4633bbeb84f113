package com.allelio.app.obd

import kotlinx.serialization.Serializable

/** Facts collected for one vehicle. */
@Serializable
data class CarFactsData(
    val make: String = "",
    val model: String = "",
    val year: Int = 0,
    val years: List<Int> = emptyList(),
    val mot: FactMot? = null,
    val specs: List<FactSpec> = emptyList(),
    val recalls: List<FactRecall> = emptyList(),
    val tsb: List<FactTsb> = emptyList(),
    val complaints: List<FactProblem> = emptyList(),
    val sources: Map<String, FactSource> = emptyMap(),
    val pending: Int = 0,
    val time: Long = 0,
) {
    /** True when there is no MOT data and every fact list is empty. */
    val empty get() = mot == null && specs.isEmpty() && recalls.isEmpty() && tsb.isEmpty() && complaints.isEmpty()
}
