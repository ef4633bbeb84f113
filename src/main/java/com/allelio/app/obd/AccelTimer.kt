package com.allelio.app.obd

import kotlin.math.max

/**
 * Cronómetro de aceleración 0-60 y 0-100 km/h y 400 m con interpolación lineal.
 * Recibe velocidad + timestamp (ms) por cada muestra. Máquina de estados:
 *   WAIT_STOP -> al detenerse (< 0.5 km/h) se arma; ARMED -> al superar 0.5 km/h arranca.
 */
class AccelTimer {
    enum class State { WAIT_STOP, ARMED, RUNNING }

    var state: State = State.WAIT_STOP
        private set

    private var startT = 0L
    private var t60: Double? = null
    private var t100: Double? = null
    private var t400: Double? = null
    private var v400: Double? = null
    private var maxV = 0.0

    // Distancia corrida (integración de velocidad, trapezoide) y crono vivo
    private var lastV = -1.0
    private var lastT = 0L
    var distance: Double = 0.0          // metros
        private set
    var elapsed: Double = 0.0           // segundos
        private set

    data class Result(
        val t60: Double?,
        val t100: Double?,
        val t60to100: Double?,
        val t400: Double?,
        val v400: Double?
    )

    /**
     * Takes one sample per call and returns a Result only when a run closes and 60 km/h was
     * reached.
     */
    fun feed(v: Double, tMs: Long): Result? {
        val prevV = lastV; val prevT = lastT
        lastV = v; lastT = tMs
        /**
         * The first sample after reset only seeds lastV and lastT; if already stopped, it arms
         * right away.
         */
        if (prevV < 0) { if (v < 0.5) state = State.ARMED; return null }
        when (state) {
            State.WAIT_STOP -> if (v < 0.5) state = State.ARMED
            State.ARMED -> if (v >= 0.5) {
                // interpolar el instante exacto de cruce de 0.5
                val f = if (v > prevV) (0.5 - prevV).coerceAtLeast(0.0) / (v - prevV) else 0.0
                startT = prevT + ((tMs - prevT) * f).toLong()
                state = State.RUNNING
                maxV = v; t60 = null; t100 = null; t400 = null; v400 = null
                // área del triángulo desde el instante de cruce
                distance = v / 3.6 * (tMs - startT) / 2000.0; elapsed = (tMs - startT) / 1000.0
                checkCross(prevV, v, prevT, tMs)
            }
            State.RUNNING -> {
                val dt = (tMs - prevT) / 1000.0
                val prevDistance = distance
                distance = ((prevV + v) / 2.0 / 3.6) * dt + prevDistance
                // interpolar el paso por los 400 m
                if (t400 == null && prevDistance < 400.0 && distance >= 400.0) {
                    val frac = (400.0 - prevDistance) / (distance - prevDistance)
                    t400 = dt * frac + (prevT - startT) / 1000.0
                    v400 = (v - prevV) * frac + prevV
                }
                elapsed = (tMs - startT) / 1000.0
                checkCross(prevV, v, prevT, tMs)
                maxV = max(maxV, v)
                // cierre: ya tenemos 100 y 400 m, o cayó 6km/h del pico, o timeout, o se paró
                val t100 = this.t100
                // && binds tighter than ||, so the 100 and 400 checks form one condition.
                if (t100 != null && t400 != null || v < maxV - 6 || elapsed > 60 || v < 0.5) {
                    // Only a full stop re-arms directly; otherwise the car must stop before the
                    // next run.
                    state = if (v < 0.5) State.ARMED else State.WAIT_STOP
                    // si nunca alcanzó 60 (se cayó o cortó), no informar
                    val t60 = this.t60 ?: return null
                    return Result(t60, t100, if (t100 != null) (t100 - t60) else null, t400, v400)
                }
            }
        }
        return null
    }
    fun reset() { state = State.WAIT_STOP; lastV = -1.0; elapsed = 0.0; distance = 0.0 }

    private fun checkCross(prevV: Double, v: Double, prevT: Long, tMs: Long) {
        if (t60 == null) t60 = cross(prevV, v, prevT, tMs, 60.0)
        if (t100 == null) t100 = cross(prevV, v, prevT, tMs, 100.0)
    }
    private fun cross(prevV: Double, v: Double, prevT: Long, tMs: Long, target: Double): Double? {
        if (prevV < target && v >= target) {
            val dt = (tMs - prevT) / 1000.0
            // For example, 50 to 70 km/h over 1 s crosses 60 at 0.5 s after prevT.
            return (target - prevV) * dt / (v - prevV) + ((prevT - startT) / 1000.0)
        }
        return null
    }
}
