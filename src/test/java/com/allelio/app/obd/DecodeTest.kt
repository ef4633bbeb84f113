package com.allelio.app.obd

import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** PID decoding, Mode 06 records and test results. */
class DecodeTest {
    private val saved = Locale.getDefault()

    @Before fun us() = Locale.setDefault(Locale.US)
    @After fun restore() = Locale.setDefault(saved)

    private fun dec(code: Int, vararg b: Int) = Pids.get(code)!!.decode(b)

    @Test fun pidDecoders() {
        assertEquals(1726.0, dec(0x0C, 0x1A, 0xF8), 1e-9)   // (256A+B)/4
        assertEquals(64.0, dec(0x0C, 0x01), 1e-9)           // missing byte counts as 0
        assertEquals(83.0, dec(0x05, 0x7B), 1e-9)
        assertEquals(0.0, dec(0x06, 0x80), 1e-9)            // trim around 128
        assertEquals(-100.0, dec(0x06, 0x00), 1e-9)
        assertEquals(5.0, dec(0x10, 0x01, 0xF4), 1e-9)      // MAF /100
        assertEquals(14.2, dec(0x42, 0x37, 0x78), 1e-9)     // module volts /1000
        assertEquals(410.0, dec(0x3C, 0x11, 0x94), 1e-9)    // cat temp /10-40
        assertEquals(0.45, dec(0x14, 0x5A, 0xFF), 1e-9)     // O2: A/200, B ignored
        assertEquals(0.0, dec(0x0E, 0x80), 1e-9)            // timing A/2-64
        assertEquals(48.0, dec(0x0A, 0x10), 1e-9)           // 3A
        assertEquals(0.0, dec(0x0D), 1e-9)                  // empty data
        assertEquals("05", Pids.get(0x05)!!.hex)
        assertNull(Pids.get(0x01))
    }

    @Test fun dataLength() {
        assertEquals(2, Pids.dataLen(0x0C))
        assertEquals(2, Pids.dataLen(0x14))
        assertEquals(1, Pids.dataLen(0x0D))
        assertNull(Pids.dataLen(0x01))
    }

    @Test fun mode06Parse() {
        val a2 = intArrayOf(0xA2, 0x0B, 0x24, 0, 9, 0, 0, 0xFF, 0xFF)
        val skipped = intArrayOf(0x20, 0xBE, 0x1F, 0xA8, 0x13, 0, 0, 0, 0)
        assertEquals(listOf(TestResult(0xA2, 0x0B, 0x24, 9, 0, 65535)),
            Mode06.parse(intArrayOf(0x46) + skipped + a2 + intArrayOf(1, 2)))
        assertEquals(emptyList<TestResult>(), Mode06.parse(intArrayOf(0x43) + a2))
    }

    @Test fun mode06LabelAndFormat() {
        fun label(mid: Int) = Mode06.label(mid).let { (k, n) -> k to n.toList() }
        assertEquals("o2" to listOf(2, 2), label(6))
        assertEquals("cat" to listOf(1), label(0x21))
        assertEquals("o2_heater" to listOf(2, 2), label(70))
        assertEquals("nox" to listOf(1), label(0x98))
        assertEquals("cyl" to listOf(2), label(0xA3))
        assertEquals("pm" to listOf(2), label(0xB1))
        assertEquals("other" to emptyList<Int>(), label(200))
        assertEquals("25.0 °C", Mode06.format(22, 650))
        assertEquals("5", Mode06.format(1, 5))
        assertEquals("800.0 rpm", Mode06.format(7, 3200))
    }

    @Test fun misfiresByCylinder() {
        val r = listOf(
            TestResult(0xA2, 0x0B, 0x24, 9, 0, 65535),
            TestResult(0xA2, 0x0C, 0x24, 7, 0, 65535),
            TestResult(0xA4, 0x01, 0x24, 5, 0, 65535),
            TestResult(0x01, 0x0C, 0x24, 3, 0, 65535),   // not a cylinder
        )
        assertEquals(mapOf(1 to (7 to 9), 3 to (0 to 0)), Mode06.misfires(r))
    }

    @Test fun testResultSignedness() {
        assertTrue(TestResult(1, 1, 0x81, 0xFFFE, 0xFFF6, 0x000A).passed)    // -2 in -10..10
        assertFalse(TestResult(1, 1, 0x01, 0xFFFE, 0xFFF6, 0x000A).passed)   // 65534 not in 65526..10
        assertEquals("-0.2 °C", TestResult(1, 1, 0x96, 0, 0, 0).text(0xFFFE))
        assertEquals(1, TestResult(0xA2, 0x0B, 0x24, 9, 0, 65535).cylinder)
        assertEquals(0, TestResult(0xA1, 0x0B, 0x24, 9, 0, 65535).cylinder)
    }
}
