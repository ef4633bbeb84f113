package com.allelio.app.obd

object BatteryCheck {
    data class Sample(val tMs: Long, val volts: Double, val rpm: Double?)
    data class Verdict(val rest: Double?, val crank: Double?, val charge: Double?)

    fun analyze(samples: List<Sample>): Verdict {
        if (samples.isEmpty()) return Verdict(null, null, null)
        // Samples with the engine running; the first one marks the engine start.
        val idle = samples.filter { (it.rpm ?: 0.0) > 500 }
        val startT = idle.firstOrNull()?.tMs
        val pre = if (startT == null) samples else samples.filter { it.tMs < startT }
        // Index of the first sample that dropped more than 0.8 V below the starting voltage.
        var crankIdx = -1
        for ((i, s) in pre.withIndex()) {
            if (pre.first().volts - s.volts > 0.8) { crankIdx = i; break }
        }
        /**
         * The rest window ends before the first dip; crankIdx is never 0, since the first sample's
         * drop against itself is zero.
         */
        val rest = if (crankIdx > 0) pre.subList(0, crankIdx) else pre
        val restV = rest.filter { (it.rpm ?: 0.0) < 200 }.map { it.volts }
        /**
         * Upper median: with four rest readings, index 2 of the sorted list is used.
         */
        val restMed = if (restV.isEmpty()) null else restV.sorted()[restV.size / 2]
        val preMin = pre.minOfOrNull { it.volts }
        /**
         * Crank voltage is reported only when the lowest pre-start reading is more than 0.8 V
         * under the rest median.
         */
        val crank = if (restMed != null && preMin != null && (restMed - preMin) > 0.8) preMin else null
        var charge: Double? = null
        if (startT != null) {
            // Charging voltage: running samples more than 3 s after the start.
            val post = idle.filter { it.tMs > startT + 3000 }.map { it.volts }
            if (post.size >= 3) charge = post.average()
        }
        /**
         * If the engine was already running at the first sample, there is no rest voltage.
         */
        return Verdict(if (startT == null || pre.isNotEmpty()) restMed else null, crank, charge)
    }

    fun restLevel(v: Double): Int = when { v >= 12.6 -> 0; v >= 12.4 -> 0; v >= 12.0 -> 1; else -> 2 }
    fun crankLevel(v: Double): Int = when { v >= 10.0 -> 0; v >= 9.6 -> 1; else -> 2 }
    fun chargeLevel(v: Double): Int = when { v > 14.9 -> 3; v >= 13.5 -> 0; v >= 13.0 -> 1; else -> 2 }
}
