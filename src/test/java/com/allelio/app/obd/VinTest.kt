/*
 * Tests offline VIN decoding in VinInfo and CarIdent. It covers the make and display name from the
 * VIN prefix, the CarSpec built by fromVin, and the country and model year. It also covers withEcu
 * filling engine, fuel and ECU fields from part numbers and flags, and merge combining own data
 * with an online CarSpec.
 */
package com.allelio.app.obd

import com.allelio.app.CarSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Offline VIN decoding: makes, Mercedes models, country, model year, ECU identity. */
class VinTest {

    @Test fun vinInfo() {
        // A lower-case VIN still gives the make.
        assertEquals("Mercedes-Benz", VinInfo.make("wdb2110161A123456"))
        assertEquals("Toyota", VinInfo.make("JTDKB20U093123456"))
        assertEquals("Honda", VinInfo.make("1HGCM82633A004352"))
        assertNull(VinInfo.make("XY"))
        assertNull(VinInfo.make("QQQ1234"))
        assertEquals("Mercedes-Benz C-Class (W204)", VinInfo.name("WDD2040021A123456"))
        // An unknown Mercedes model code falls back to the make alone.
        assertEquals("Mercedes-Benz", VinInfo.name("WDD9990021A123456"))
        assertEquals("BMW", VinInfo.name("WBA3A5C50CF256985"))
    }

    @Test fun fromVin() {
        // The time field is zeroed before comparing, so only the decoded fields are checked.
        val s = CarIdent.fromVin("WDF63970313123456")
        assertEquals(CarSpec(make = "Mercedes-Benz", model = "Vito (W639)", body = "mixto",
            wheelbase = "3200|4993", country = "DE"), s.copy(time = 0))
        assertEquals("Mercedes-Benz", CarIdent.fromVin("WDD2040021A123456").make)
        assertEquals("C-Class (W204)", CarIdent.fromVin("WDD2040021A123456").model)
    }

    @Test fun countryAndYear() {
        assertEquals(listOf("GB", "FR", "SE", "BR", "JP", "US", ""),
            listOf("SAL", "VF1", "YV1", "9BW", "JTD", "1HG", "").map { CarIdent.country(it) })
        // The 10th character, '8', gives 2008.
        assertEquals("2008", CarIdent.year("WVWZZZ1KZ8W123456", "Volkswagen"))
        assertEquals("", CarIdent.year("WDD2040021A123456", "Mercedes-Benz"))   // make without years
        assertEquals("2003", CarIdent.year("1HGCM82633A004352", "Honda"))        // digit at 7th: 1980 cycle
        // A null make still decodes the year.
        assertEquals("2019", CarIdent.year("5YJ3E1EA7KF317000", null))           // letter at 7th: 2010 cycle
        // A 16-character VIN gives an empty year.
        assertEquals("", CarIdent.year("1HGCM82633A00435", "Honda"))
    }

    @Test fun withEcu() {
        val s = CarIdent.withEcu(CarSpec(make = "Mercedes-Benz"), listOf("6511501234", "6511501234"),
            listOf("-CDI"), null, null, 6, null)
        // The duplicate part number is kept once as calibration, "-CDI" loses its dash, and the
        // first three digits give engine OM651 and 2143 cc diesel.
        assertEquals(CarSpec(make = "Mercedes-Benz", engine = "OM651", displacement = "2143", fuel = "diesel",
            ecuName = "CDI", ecuPart = "A 651 150 12 34", calibration = "6511501234", obdStd = "EOBD"), s)
        // With 1 in the fifth argument, the result is petrol even though the part number names the
        // diesel OM651.
        assertEquals("petrol", CarIdent.withEcu(CarSpec(make = "Mercedes-Benz"), listOf("6511501234"),
            emptyList(), null, 1, null, null).fuel)
        // With no part numbers, a true last argument alone gives diesel.
        assertEquals("diesel", CarIdent.withEcu(CarSpec(), emptyList(), emptyList(), null, null, null, true).fuel)
        assertEquals("A 447 065 15 01", CarIdent.mbPart("4470651501"))
        assertEquals(listOf("petrol", "diesel", ""),
            listOf(setOf(6, 7, 12), setOf(12, 13, 5), setOf(6)).map { CarIdent.fuelFromPids(it) })
    }

    @Test fun merge() {
        val own = CarSpec(make = "Volkswagen", year = "2008", calibration = "X")
        val on = CarSpec(make = "VW", model = "Golf", year = "2009", fuel = "diesel")
        // Online data fills the missing model and overrides year and fuel, but own make and
        // calibration stay, and online is set to true.
        assertEquals(own.copy(model = "Golf", year = "2009", fuel = "diesel", online = true), CarIdent.merge(own, on))
        // With no online data, own spec comes back unchanged.
        assertEquals(own, CarIdent.merge(own, null))
    }
}
