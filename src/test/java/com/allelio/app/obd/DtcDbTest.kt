/*
 * Checks DtcDb lookups against the code database loaded from the app's assets. Known generic codes
 * come with a title, level, causes and true in the fifth field. Brand entries are chosen by a
 * brand key derived from a VIN. Codes without an entry get a fallback built from their family.
 * init runs before each test with the Robolectric application so the asset files can be read.
 */
package com.allelio.app.obd

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** DtcDb on the shipped assets/dtc files. */
@RunWith(RobolectricTestRunner::class)
class DtcDbTest {

    @Before fun init() = DtcDb.init(RuntimeEnvironment.getApplication())

    @Test fun knownCodes() {
        assertEquals(DtcInfo("P0131", "Oxygen sensor (Bank 1, sensor 1) — Voltage too low", 2,
            "Oxygen sensor, its wiring or an exhaust leak.", true), DtcDb.info("P0131", "en"))
        assertEquals(DtcInfo("P0301", "Misfire, cylinder 1", 3,
            "Spark plugs, ignition coils, injectors or a vacuum leak.", true), DtcDb.info("P0301", "en"))
        assertEquals("Random or multiple cylinder misfire", DtcDb.info("P0300", "en").title)
        assertEquals("Coolant thermostat — Temperature too low", DtcDb.info("P0128", "en").title)
        assertEquals("Camshaft timing (A, bank 1) — Over-advanced", DtcDb.info("P0011", "en").title)
        // a language without its file takes the English words
        assertEquals(DtcDb.info("P0131", "en"), DtcDb.info("P0131", "de"))
    }

    @Test fun brandSpecific() {
        assertEquals(DtcInfo("P1602", "Power supply (terminal 30) — Voltage too low", 2,
            "Weak battery, charging fault or a bad ground.", true, "Volkswagen"), DtcDb.info("P1602", "en", "vw"))
        // the generic entry is used for a brand without its own one
        assertEquals("", DtcDb.info("P0131", "en", "vw").brand)
        // A lower-case VIN still maps to vw.
        assertEquals("vw", DtcDb.brandOf("wvwzzz1kz8w123456"))
        assertEquals("ford", DtcDb.brandOf("1FAHP3F20CL123456"))
        // A VIN whose maker has no brand key gives null.
        assertNull(DtcDb.brandOf("ZFA31200000123456"))
        assertEquals("Volkswagen", DtcDb.brandName("vw"))
        assertEquals("Seat", DtcDb.brandName("seat"))
    }

    @Test fun unknownFamilies() {
        // Without the brand, P1602 falls back to a family description with level 2, no causes and
        // false in the fifth field.
        assertEquals(DtcInfo("P1602", "Control unit or its outputs (manufacturer-specific)", 2, "", false),
            DtcDb.info("P1602", "en"))
        assertEquals(DtcInfo("P0455", "Emission controls", 1, "", false), DtcDb.info("P0455", "en"))
        // The gasoline flag changes P0351's family: ignition at level 3 with it, generic
        // powertrain text without it.
        assertEquals(DtcInfo("P0351", "Ignition system or misfire", 3, "", false), DtcDb.info("P0351", "en", gasoline = true))
        assertEquals("Powertrain (manufacturer-specific)", DtcDb.info("P0351", "en").title)
        assertEquals("Fuel and air metering (manufacturer-specific)", DtcDb.info("P3100", "en").title)
        assertEquals("Transmission", DtcDb.info("P0715", "en").title)
        // The code's letter picks the system: B for body, C for chassis, U for network.
        assertEquals("Body (manufacturer-specific)", DtcDb.info("B1234", "en").title)
        assertEquals("Chassis", DtcDb.info("C0300", "en").title)
        assertEquals(DtcInfo("U0401", "Network communication", 2, "", false), DtcDb.info("U0401", "en"))
    }
}
