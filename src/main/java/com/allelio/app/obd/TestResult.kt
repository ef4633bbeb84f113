package com.allelio.app.obd

/**
 * Un parámetro de un test (Mode 06). El valor crudo y los límites llegan
 * SIN signo desde el módulo; la interpretación con/sin signo la da el UAS
 * (UAS >= 0x80 = con signo). Así el PASS/FAIL se calcula igual para
 * signados y no-signados.
 */
data class TestResult(val mid: Int, val tid: Int, val uas: Int, val value: Int, val min: Int, val max: Int) {
    private val signed get() = uas >= 0x80
    /**
     * When signed, the low 16 bits become a negative number, for example 0xFFFE gives -2. Unsigned
     * values pass through unchanged.
     */
    private fun s16(v: Int) = if (signed) v.toShort().toInt() else v

    /** Cilindro 1-based para los MID 0xA2-0xAD; 0 = no aplica. */
    val cylinder: Int get() = if (mid in 0xA2..0xAD) mid - 0xA1 else 0

    /** PASS/FAIL por lógica de rango. */
    val passed: Boolean get() {
        // The limits are converted the same way as the value. With min 0xFFF6 (-10), max 0x000A
        // and value 0xFFFE (-2), the test passes.
        val lo = s16(min); val hi = s16(max); val v = s16(value)
        return v in lo..hi
    }

    /** Valor formateado (signed/unsigned según UAS). */
    fun text(raw: Int): String = Mode06.format(uas, s16(raw))
}
