/*
 * Checks that Storage writes AppData to data.json and reads it back unchanged, skips unknown keys
 * and falls back to defaults on a corrupt file. It also checks the unit conversions and text
 * helpers for numbers, durations, economy, distances and PID values. The default locale is set to
 * US before each test and restored afterwards, because formats such as the thousands separator in
 * "1,234.5" depend on it.
 */
package com.allelio.app

import com.allelio.app.obd.Kind
import com.allelio.app.obd.Pids
import java.io.File
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** data.json persistence through Storage, and the unit conversions and formats of Format.kt. */
@RunWith(RobolectricTestRunner::class)
class StorageFormatTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val file = File(ctx.filesDir, "data.json")
    private val saved = Locale.getDefault()

    @Before fun us() = Locale.setDefault(Locale.US)
    @After fun restore() = Locale.setDefault(saved)

    @Test fun saveAndLoad() {
        file.delete()
        // With no file, load returns the default AppData.
        assertEquals(AppData(), Storage.load(ctx))
        val data = AppData(
            settings = Settings(miles = true, wifiHost = "127.0.0.1", favorites = listOf(0x0C)),
            cars = listOf(Car("c1", "Golf", "WVWZZZ1KZ8W123456", CarSpec(make = "Volkswagen"), odoKm = 120000)),
            trips = listOf(Trip(1L, 2L, 12.5, 0.9, 88.0, "c1")),
            scans = listOf(ScanRecord(3L, "c1", listOf("P0301"), emptyList(), true)),
            perf = listOf(PerfRun(4L, "c1", t60 = 4.2)),
        )
        Storage.save(ctx, data)
        assertEquals(data, Storage.load(ctx))
        // After saving, no data.json.tmp file remains next to data.json.
        assertFalse(File(ctx.filesDir, "data.json.tmp").exists())
        // unknown keys are skipped, missing ones take their defaults
        file.writeText("""{"settings":{"fahrenheit":true,"theme":2},"extra":1}""")
        assertEquals(AppData(settings = Settings(fahrenheit = true)), Storage.load(ctx))
        // a corrupt file gives the defaults
        file.writeText("{not json")
        assertEquals(AppData(), Storage.load(ctx))
    }

    @Test fun conversions() {
        val miles = Settings(miles = true, fahrenheit = true)
        // 100 km/h × 0.621371 gives 62.1371 mph.
        assertEquals(62.1371, convert(Kind.SPEED, 100.0, miles), 1e-9)
        // 90 °C × 9/5 + 32 gives 194 °F.
        assertEquals(194.0, convert(Kind.TEMP, 90.0, miles), 1e-9)
        assertEquals(100.0, convert(Kind.SPEED, 100.0, Settings()), 1e-9)
        // rpm is returned unchanged even with miles and Fahrenheit set.
        assertEquals(3000.0, convert(Kind.RPM, 3000.0, miles), 1e-9)
        assertEquals("1,234.5", num(1234.5, 1))
        assertEquals("2.00", 2.0.num(2))
        // 3725 s is 1 h 2 min 5 s and shows as 1:02 (hours:minutes). 125 s is 2 min 5 s and shows
        // as 2:05 (minutes:seconds), and durationUnit names that as "min:s".
        assertEquals("1:02", duration(3725))
        assertEquals("2:05", duration(125))
        // A protocol code with no label, such as "x", gives Auto.
        assertEquals(listOf("CAN 11/500", "SAE J1939", "Auto"), listOf("6", "A", "x").map(::protocolLabel))
    }

    @Test fun unitsAndTexts() {
        // 10 L over 150 km is 10 / 150 × 100 = 6.67, shown as 6.7 L/100 km. With kmPerL it is 150
        // / 10 = 15.0 km/L.
        assertEquals("6.7" to "L/100 km", economy(ctx, 10.0, 150.0, Settings()))
        assertEquals("15.0" to "km/L", economy(ctx, 10.0, 150.0, Settings(kmPerL = true)))
        // A distance of only 0.01 km gives null instead of a figure.
        assertNull(economy(ctx, 10.0, 0.01, Settings()))
        assertEquals("62.1" to "mi", distance(ctx, 100.0, Settings(miles = true)))
        // Positive values of this PID carry an explicit plus sign.
        assertEquals("+5.0" to "%", formatValue(ctx, Pids.get(0x06)!!, 5.0, Settings()))
        // 100 km/h is 62.14 mph, shown without decimals.
        assertEquals("62" to "mph", formatValue(ctx, Pids.get(0x0D)!!, 100.0, Settings(miles = true)))
        assertEquals("min:s", durationUnit(ctx, 125))
        // An unknown monitor key falls back to the name "Components".
        assertEquals(listOf("Misfire", "Components"), listOf("misfire", "unknown").map { monitorName(ctx, it) })
    }
}
