/*
 * Checks three pieces of logic that need no Android runtime. Diagnosis.analyze groups confirmed
 * and pending codes, plus live rpm, voltage and coolant readings, into ordered findings.
 * BatteryCheck.analyze turns a timed series of voltage and rpm samples into rest, crank and charge
 * voltages, and its level functions grade each voltage. AccelTimer is a state machine that takes
 * speed and time pairs and returns a result only when a run ends.
 */
package com.allelio.app.obd

import com.allelio.app.obd.AccelTimer.State
import com.allelio.app.obd.BatteryCheck.Sample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Diagnosis findings, battery test verdict and the acceleration timer. */
class ChecksTest {

    /**
     * Gives every reading a null default, so each case names only the inputs it sets. Confirmed
     * codes come first, pending codes second.
     */
    private fun analyze(c: List<String>, p: List<String> = emptyList(), rpm: Double? = null,
                        volts: Double? = null, coolant: Double? = null, maker: String? = null) =
        Diagnosis.analyze(c, p, rpm, volts, coolant, maker)

    @Test fun diagnosisGroups() {
        assertEquals(listOf(Finding("misfire", 3, listOf("P0301"), false)), analyze(listOf("P0301")))
        // limp groups add a leading limp finding
        assertEquals(listOf(Finding("limp", 3, listOf("P0087"), false), Finding("fuel", 3, listOf("P0087"), false)),
            analyze(listOf("P0087")))
        // A U code gives limp, speed and can; a C code gives limp and speed.
        assertEquals(listOf("limp", "speed", "can"), analyze(listOf("U0121")).map { it.key })
        assertEquals(listOf("limp", "speed"), analyze(listOf("C0035")).map { it.key })
        // pending only: past, level 1
        assertEquals(listOf(Finding("exhaust", 1, listOf("P0420"), true)), analyze(emptyList(), listOf("P0420")))
        // a code both confirmed and pending is listed once
        assertEquals(listOf("P0301"), analyze(listOf("P0301"), listOf("P0301")).single().codes)
        // current findings come before past ones
        assertEquals(listOf("exhaust", "misfire"), analyze(listOf("P0420"), listOf("P0301")).map { it.key })
    }

    @Test fun diagnosisTriggersAndMaker() {
        // At 800 rpm, 11.9 V gives a power finding with no codes, while 14.0 V gives nothing.
        assertEquals(listOf(Finding("power", 2, emptyList(), false)), analyze(emptyList(), rpm = 800.0, volts = 11.9))
        assertEquals(emptyList<Finding>(), analyze(emptyList(), rpm = 800.0, volts = 14.0))
        // Coolant at 112 gives a cooling finding and 109 does not, so the threshold lies between
        // the two.
        assertEquals(listOf(Finding("cooling", 2, emptyList(), false)), analyze(emptyList(), coolant = 112.0))
        assertEquals(emptyList<Finding>(), analyze(emptyList(), coolant = 109.0))
        // P2330 gives limp and speed only with maker "mercedes"; without a maker it gives no
        // finding.
        assertEquals(listOf("limp", "speed"), analyze(listOf("P2330"), maker = "mercedes").map { it.key })
        assertEquals(emptyList<Finding>(), analyze(listOf("P2330")))
    }

    @Test fun batteryVerdict() {
        // Rest at 12.6 V for the first second, a dip to 9.8 V at 150 rpm while cranking, then 800
        // rpm with the voltage rising from 13.8 V and settling at 14.1 V.
        val run = listOf(Sample(0, 12.6, 0.0), Sample(500, 12.6, 0.0), Sample(1000, 12.6, 0.0),
            Sample(1500, 9.8, 150.0), Sample(2000, 13.8, 800.0), Sample(5500, 14.1, 800.0),
            Sample(6000, 14.1, 800.0), Sample(6500, 14.1, 800.0))
        val v = BatteryCheck.analyze(run)
        assertEquals(12.6, v.rest!!, 1e-9)
        assertEquals(9.8, v.crank!!, 1e-9)
        // The charge voltage is 14.1, not the 13.8 read just after the start.
        assertEquals(14.1, v.charge!!, 1e-9)
        // no start: upper median of the rest readings, no crank or charge
        assertEquals(BatteryCheck.Verdict(12.5, null, null), BatteryCheck.analyze(
            listOf(Sample(0, 12.5, 0.0), Sample(1000, 12.3, null), Sample(2000, 12.4, 0.0), Sample(3000, 12.6, 0.0))))
        // engine already running at the first sample: no rest voltage
        assertEquals(BatteryCheck.Verdict(null, null, null),
            BatteryCheck.analyze(listOf(Sample(0, 14.0, 800.0), Sample(1000, 14.1, 800.0))))
        // No samples give a verdict with every value null.
        assertEquals(BatteryCheck.Verdict(null, null, null), BatteryCheck.analyze(emptyList()))
        // restLevel rises from 0 to 2 as the rest voltage falls from 12.5 to 11.9 V; crankLevel
        // does the same as cranking voltage falls from 10.0 to 9.5 V.
        assertEquals(listOf(0, 1, 2), listOf(12.5, 12.2, 11.9).map(BatteryCheck::restLevel))
        assertEquals(listOf(0, 1, 2), listOf(10.0, 9.8, 9.5).map(BatteryCheck::crankLevel))
        // chargeLevel gives 3 for 15.0 V, above the others, and 0, 1, 2 as the voltage falls from
        // 13.7 to 12.8 V.
        assertEquals(listOf(3, 0, 1, 2), listOf(15.0, 13.7, 13.2, 12.8).map(BatteryCheck::chargeLevel))
    }

    /**
     * Feeds the pairs in order and returns every result, null for each feed that did not end a
     * run.
     */
    private fun AccelTimer.feedAll(vararg s: Pair<Double, Long>) = s.map { (v, t) -> feed(v, t) }

    @Test fun accelFullRun() {
        val t = AccelTimer()
        // 0.5 km/h falls 10 ms into the 0→50 km/h step, so the start is at 1010 ms. 60 km/h falls
        // halfway between 50 and 70, at 2500 ms, so t60 = 1.49 s. 100 km/h falls 30/40 of the way
        // from 70 to 110, at 4500 ms, so t100 = 3.49 s.
        val r = t.feedAll(0.0 to 0L, 0.0 to 1000L, 50.0 to 2000L, 70.0 to 3000L, 110.0 to 5000L,
            110.0 to 15000L, 110.0 to 17000L)
        // The result arrives with the last feed, the first one past the 400 m mark.
        assertEquals(List<AccelTimer.Result?>(6) { null }, r.dropLast(1))
        val res = r.last()!!
        // start interpolated at the 0.5 km/h crossing (t = 1010 ms)
        assertEquals(1.49, res.t60!!, 1e-9)
        assertEquals(3.49, res.t100!!, 1e-9)
        assertEquals(2.0, res.t60to100!!, 1e-9)
        // Summing trapezoids gives 6.88 m to 2 s, 16.67 m to 3 s and 50 m to 5 s. At 110 km/h the
        // remaining 326.46 m takes 10.68 s, reaching 400 m at 15.684 s, which is 14.674 s after
        // the start.
        assertEquals(14.674, res.t400!!, 1e-3)
        assertEquals(110.0, res.v400!!, 1e-9)
        // After a finished run the timer waits in WAIT_STOP for the car to stop.
        assertEquals(State.WAIT_STOP, t.state)
    }

    @Test fun accelStops() {
        val t = AccelTimer()
        val r = t.feedAll(0.0 to 0L, 0.0 to 1000L, 50.0 to 2000L, 70.0 to 3000L)
        assertEquals(listOf(null, null, null, null), r)
        assertEquals(State.RUNNING, t.state)
        // a drop of more than 6 km/h from the peak closes the run; a full stop re-arms
        val res = t.feed(0.0, 4000L)!!
        assertEquals(1.49, res.t60!!, 1e-9)
        assertNull(res.t100)
        assertNull(res.t400)
        assertEquals(State.ARMED, t.state)
        // a run that never reaches 60 km/h reports nothing
        val u = AccelTimer()
        // The fall from the 30 km/h peak to 20 km/h is more than 6 km/h, so the run ends with no
        // result. 20 km/h is not a stop, so the timer stays in WAIT_STOP.
        assertEquals(listOf(null, null, null), u.feedAll(0.0 to 0L, 30.0 to 1000L, 20.0 to 2000L))
        assertEquals(State.WAIT_STOP, u.state)
    }
}
