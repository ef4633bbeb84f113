/*
 * Sorts OBD trouble codes into fixed system groups and turns them into severity-ranked findings.
 * analyze walks the groups in order, and for each code hit checks the maker override map before
 * falling back to parsing and the group's matcher. Voltage and coolant readings can raise the
 * power and cooling groups with no code present.
 */
package com.allelio.app.obd

/** Odaklı teşhis: DTC buketini sistem gruplarına ayırır ve ciddiyet üretir. */
object Diagnosis {

    /**
     * level is used only when the finding is active, and limp decides whether its confirmed codes
     * also feed the limp finding.
     */
    class Group(val key: String, val level: Int, val limp: Boolean, val match: (Char, Int) -> Boolean)

    /**
     * Only P codes can match, when their value lies in any given range; other letters always fail.
     */
    private fun m(vararg r: IntRange) = { c: Char, v: Int -> c == 'P' && r.any { v in it } }

    // Grup eşlemesi P kodu numara aralıklarından (maker override'ı ayrıca).
    private val groups = listOf(
        Group("pedal", 3, true, m(0x2120..0x2139, 0x220..0x229)),
        Group("speed", 3, true) { c, v -> (c == 'P' && v in 0x500..0x503) || c == 'C' || (c == 'U' && v in listOf(0x121, 0x122, 0x126, 0x129, 0x415, 0x416, 0x428)) },
        Group("fuel", 3, true, m(0x87..0x94, 0x190..0x194, 0x251..0x254, 0x2291..0x2291, 0x627..0x629, 0x230..0x232)),
        Group("boost", 2, true, m(0x33..0x35, 0x45..0x49, 0x234..0x238, 0x243..0x249, 0x299..0x299, 0x2261..0x2263, 0x2562..0x2564)),
        Group("air", 2, true, m(0x68..0x68, 0x100..0x109, 0x120..0x124, 0x638..0x638, 0x2100..0x2119)),
        Group("egr", 2, true, m(0x400..0x409, 0x486..0x489, 0x2413..0x2413)),
        Group("injector", 3, true, m(0x200..0x212, 0x261..0x296, 0x611..0x611, 0x62D..0x62D, 0x2146..0x2155)),
        Group("misfire", 3, false, m(0x300..0x312)),
        Group("mixture", 2, false, m(0x170..0x175)),
        Group("exhaust", 2, false, m(0x130..0x167, 0x420..0x439, 0x470..0x479, 0x544..0x549, 0x2002..0x2003, 0x242F..0x242F, 0x244A..0x244B, 0x2452..0x2463, 0x2200..0x2209, 0x20EE..0x20EE, 0x2047..0x2084)),
        Group("glow", 2, false, m(0x380..0x384, 0x540..0x543, 0x670..0x684)),
        Group("cooling", 2, false, m(0x115..0x119, 0x125..0x128, 0x217..0x217, 0x480..0x485, 0x2181..0x2181)),
        Group("sensor", 2, false, m(0x110..0x114, 0x195..0x199, 0x335..0x349, 0x365..0x369, 0x390..0x394, 0x520..0x524)),
        Group("power", 2, false, m(0x560..0x563, 0x620..0x622)),
        Group("gearbox", 2, false, m(0x700..0x899, 0x2700..0x2799)),
        Group("can", 2, false) { c, v -> c == 'U' && v in 0x001..0x3FF }
    )

    // Maker override. Grup anahtarları yukarıdaki Group.key ile eşleşmeli.
    private val makerCodes = mapOf(
        "mercedes" to mapOf(
            "P1222" to "pedal", "P1234" to "pedal", "P2330" to "speed", "P2333" to "speed", "P1237" to "speed"
        )
    )

    private fun parse(code: String): Pair<Char, Int>? {
        if (code.length != 5) return null
        // The four characters after the letter are read as hex, so "P0300" gives 'P' to 0x300
        // (misfire), and a non-hex tail such as "P03G0" is rejected.
        val v = code.substring(1).toIntOrNull(16) ?: return null
        return code[0] to v
    }

    private fun hit(map: Map<String, String>, g: Group, code: String): Boolean {
        // An override entry is final: "P1222" under mercedes hits only pedal, even if ranges of
        // other groups would match.
        map[code]?.let { return it == g.key }
        val (c, v) = parse(code) ?: return false
        return g.match(c, v)
    }

    fun analyze(
        confirmed: List<String>,
        pending: List<String>,
        rpm: Double?,
        voltage: Double?,
        coolant: Double?,
        maker: String? = null,
    ): List<Finding> {
        val out = mutableListOf<Finding>()
        val limpCodes = mutableSetOf<String>()
        // A null or unknown maker yields an empty map, so only range matching applies.
        val override = maker?.let { makerCodes[it] }.orEmpty()
        // Groups are tested independently, so one code may appear in several findings.
        for (g in groups) {
            val c = confirmed.filter { hit(override, g, it) }
            // Pending codes already confirmed in this group are dropped to avoid listing them
            // twice.
            val p = pending.filter { it !in c && hit(override, g, it) }

            // Güç grubu: değer 500'ün üstündeyken voltaj 12.8–15.2 aralığı dışındaysa tetiklenir.
            val badVoltage = g.key == "power" && rpm != null && rpm > 500 &&
                voltage != null && (voltage < 12.8 || voltage > 15.2)

            // Soğutma grubu: soğutucu sıcaklığı 110 ve üstündeyse tetiklenir.
            val hot = g.key == "cooling" && coolant != null && coolant >= 110
            if (c.isEmpty() && p.isEmpty() && !badVoltage && !hot) continue
            // Only confirmed codes count toward limp; the set collapses duplicates across groups.
            if (g.limp && c.isNotEmpty()) limpCodes += c
            // Onaylı kod ve tetikleyici yoksa bulgu geçmiş sayılır ve seviye 1 olur.
            out += Finding(g.key, if (c.isEmpty() && !badVoltage && !hot) 1 else g.level, c + p, c.isEmpty() && !badVoltage && !hot)
        }
        if (limpCodes.isNotEmpty()) out.add(0, Finding(
            "limp",
            3,
            limpCodes.toList(),
            false
        ))
        // The sort is stable and false sorts first, so the limp finding (not past, level 3) stays
        // ahead of other active level-3 findings.
        return out.sortedWith(compareBy<Finding> { it.past }.thenByDescending { it.level })
    }
}
