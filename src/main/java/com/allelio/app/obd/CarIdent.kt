/*
 * Builds a CarSpec for a vehicle from three sources: its VIN, identity data read from its ECU, and
 * an optional online VIN decode. fromVin fills make, model, year, body, wheelbase and country from
 * the VIN alone. withEcu layers calibration IDs, ECU name, OBD standard, part number, engine and
 * fuel on top of a given spec. online queries the vPIC service, and merge fills the still-empty
 * fields of a local spec from that result. Each step takes or returns a CarSpec, so they can be
 * chained; the only mutable shared state is vpicBase, which online reads.
 */
package com.allelio.app.obd

import com.allelio.app.CarSpec
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Car identification: VIN decoding, ECU identity and an optional online lookup.
 */
object CarIdent {

    /**
     * Model-year codes in cycle order; the index of a VIN's 10th char is the offset from 1980 or
     * 2010, e.g. 'A' is 0, 'Y' is 20 and '1' is 21.
     */
    private const val YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789"

    /**
     * cc is a string and may be empty, in which case withEcu keeps the displacement already in the
     * spec.
     */
    data class Engine(val name: String, val cc: String, val fuel: String)

    /**
     * Keyed by the first three chars of an ECU part number; only withEcu reads it, and only for
     * Mercedes-Benz specs.
     */
    private val mbEngines = mapOf(
        "611" to Engine("OM611", "2148", "diesel"),
        "612" to Engine("OM612", "2685", "diesel"),
        "613" to Engine("OM613", "3222", "diesel"),
        "628" to Engine("OM628 V8", "3996", "diesel"),
        "629" to Engine("OM629 V8", "3996", "diesel"),
        "640" to Engine("OM640", "1991", "diesel"),
        "642" to Engine("OM642 V6", "2987", "diesel"),
        "646" to Engine("OM646", "2148", "diesel"),
        "647" to Engine("OM647", "2685", "diesel"),
        "648" to Engine("OM648", "3222", "diesel"),
        "651" to Engine("OM651", "2143", "diesel"),
        "654" to Engine("OM654", "1950", "diesel"),
        "656" to Engine("OM656", "2925", "diesel"),
        "668" to Engine("OM668", "1689", "diesel"),
        "111" to Engine("M111", "", "petrol"),
        "112" to Engine("M112 V6", "", "petrol"),
        "113" to Engine("M113 V8", "", "petrol"),
        "166" to Engine("M166", "", "petrol"),
        "266" to Engine("M266", "", "petrol"),
        "271" to Engine("M271", "1796", "petrol"),
        "272" to Engine("M272 V6", "", "petrol"),
        "273" to Engine("M273 V8", "", "petrol"),
        "274" to Engine("M274", "1991", "petrol"),
        "276" to Engine("M276 V6", "", "petrol"),
        "278" to Engine("M278 V8", "4663", "petrol"),
    )

    // OBD standard codes (→ obdStd).
    private val obdNames = mapOf(
        1 to "OBD-II (CARB)", 2 to "OBD (EPA)", 3 to "OBD + OBD-II",
        4 to "OBD-I",
        6 to "EOBD", 7 to "EOBD + OBD-II", 8 to "EOBD + OBD",
        9 to "EOBD + OBD + OBD-II",
        10 to "JOBD", 11 to "JOBD + OBD-II", 12 to "JOBD + EOBD",
        13 to "JOBD + EOBD + OBD-II",
        17 to "EMD", 18 to "EMD+", 19 to "HD OBD-C", 20 to "HD OBD",
        21 to "WWH OBD",
        23 to "HD EOBD-I", 24 to "HD EOBD-I N", 25 to "HD EOBD-II",
        26 to "HD EOBD-II N",
        28 to "OBDBr-1", 29 to "OBDBr-2", 30 to "KOBD",
        31 to "IOBD I", 32 to "IOBD II", 33 to "HD EOBD-IV",
    )

    /**
     * Model, body and dims are filled only for Mercedes-Benz: the mercedes() decode wins, and when
     * it returns null the model falls back to VinInfo.name with the make prefix stripped. For
     * other makes these fields stay empty.
     */
    fun fromVin(vin: String): CarSpec {
        val make = VinInfo.make(vin)
        var model = ""
        var body = ""
        var dims = ""
        if (make == "Mercedes-Benz") {
            mercedes(vin)?.let { (m, b, d) ->
                model = m
                body = b
                dims = d
            } ?: VinInfo.name(vin)?.let { model = it.removePrefix("Mercedes-Benz").trim() }
        }
        // A null make becomes "", and time records the wall-clock milliseconds of the decode.
        return CarSpec(
            make = make ?: "",
            model = model,
            year = year(vin, make),
            body = body,
            wheelbase = dims,
            country = country(vin),
            time = System.currentTimeMillis(),
        )
    }

    // WMI country from position 1-2.
    fun country(vin: String): String {
        // Fewer than two chars cannot hold the two-char prefix, so the country is empty.
        if (vin.length < 2) return ""
        val a = vin[0]
        val b = vin[1]
        // The first char picks a region and the second a range within it, e.g. "WD" gives "DE",
        // "SA" gives "GB" and "VF" gives "FR"; a second char outside the listed ranges gives "".
        return when {
            a == '9' -> if (b in 'A'..'E') "BR" else ""
            a == 'S' -> when {
                b in 'A'..'M' -> "GB"
                b in 'N'..'T' -> "DE"
                b in 'U'..'Z' -> "PL"
                else -> ""
            }
            a == 'T' -> when {
                b in 'A'..'H' -> "CH"
                b in 'J'..'P' -> "CZ"
                b in 'R'..'V' -> "HU"
                else -> ""
            }
            a == 'V' -> when {
                b in 'A'..'E' -> "AT"
                b in 'F'..'R' -> "FR"
                b in 'S'..'W' -> "ES"
                else -> ""
            }
            a == 'W' -> "DE"
            a == 'Y' -> when {
                b in 'A'..'E' -> "BE"
                b in 'F'..'K' -> "FI"
                b in 'S'..'W' -> "SE"
                else -> ""
            }
            a == 'U' -> if (b in 'U'..'Z' || b in '0'..'7') "RO" else ""
            a == 'X' -> if (b in 'S'..'W' || b in '0'..'9' || b == 'T') "RU" else ""
            a == 'Z' -> if (b in 'A'..'R') "IT" else ""
            a == 'K' -> if (b in 'L'..'R') "KR" else ""
            a == 'M' -> if (b in 'A'..'E') "IN" else ""
            a in listOf('1', '4', '5') -> "US"
            a == '2' -> "CA"
            a == '3' -> "MX"
            a == 'J' -> "JP"
            a == 'L' -> "CN"
            a == '6' -> "AU"
            a == '7' -> "NZ"
            else -> ""
        }
    }

    // Model year from the 10th VIN char; North-American VINs pick the cycle
    // by the 7th char, others by the current year.
    fun year(vin: String, make: String?): String {
        // Only a full 17-char VIN yields a year.
        if (vin.length != 17) return ""
        val yearChar = vin[9]
        val northAmerica = vin[0] in "12345"
        // Outside North America only makes in yearMakes are decoded; any other make, including
        // null, gives "".
        if (!northAmerica && make !in yearMakes) return ""
        val idx = YEAR_CODES.indexOf(yearChar)
        if (idx < 0) return ""
        // Each code stands for two candidate years 30 apart, e.g. 'L' (index 10) gives 1990 or
        // 2020.
        val y1 = 1980 + idx
        val y2 = 2010 + idx
        val now = Calendar.getInstance().get(Calendar.YEAR)
        // In North America a letter as the 7th char picks the later cycle and a digit the earlier
        // one. Elsewhere the later year is chosen unless it is more than a year ahead, so 'L'
        // gives 2020 once the current year reaches 2019.
        val late = if (northAmerica) !vin[6].isDigit() else y2 <= now + 1
        return (if (late) y2 else y1).toString()
    }

    // Makes whose VINs outside North America are still decoded for a model year.
    private val yearMakes = setOf(
        "Volkswagen", "Audi", "Škoda", "SEAT", "Ford", "Toyota", "Hyundai",
        "Kia", "Honda", "Nissan", "Mazda", "Volvo", "Opel", "Chevrolet",
        "Mitsubishi", "Suzuki", "Subaru",
    )

    // Mercedes VIS decode into (model, body, dimensions); null for an unknown platform.
    private fun mercedes(vin: String): Triple<String, String, String>? {
        // Fewer than 9 chars cannot hold both three-char groups.
        if (vin.length < 9) return null
        // plat is chars 4–6 and mid is chars 7–9 (zero-based 3..5 and 6..8).
        val plat = vin.substring(3, 6)
        val mid = vin.substring(6, 9)
        return when (plat) {
            "639" -> {
                // The first mid digit picks both the model name and the body, e.g. mid "813" gives
                // Viano, minibus and dims "3200|4993".
                val m = if (mid.startsWith("8")) "Viano (W639)" else "Vito (W639)"
                val body = when (mid[0]) { '6' -> "van"; '7' -> "mixto"; '8' -> "minibus"; else -> "" }
                // Dims pair two numbers joined by "|"; an unlisted mid gives "".
                val dims = when (mid) {
                    "601", "701", "711", "811" -> "3200|4748"
                    "603", "703", "713", "813" -> "3200|4993"
                    "605", "705", "815" -> "3430|5223"
                    else -> ""
                }
                Triple(m, body, dims)
            }
            "447" -> {
                val m = if (mid.startsWith("8")) "V-Class (W447)" else "Vito (W447)"
                val body = when (mid[0]) { '6' -> "van"; '7' -> "mixto"; '8' -> "minibus"; else -> "" }
                Triple(m, body, "")
            }
            "906" -> Triple("Sprinter (W906)", "", "")
            "907", "910" -> Triple("Sprinter ($plat)", "", "")
            else -> null
        }
    }

    // Formats a 10-digit part number as "A 447 065 15 01".
    fun mbPart(raw: String): String =
        if (raw.length == 10) {
            "A ${raw.substring(0, 3)} ${raw.substring(3, 6)} ${raw.substring(6, 8)} ${raw.substring(8)}"
        } else raw

    // Adds calibration IDs, ECU name, OBD standard, part number and fuel type to spec.
    fun withEcu(
        spec: CarSpec,
        cal: List<String>,
        ecu: List<String>,
        partRaw: String?,
        fuelTypeCode: Int?,
        obdStdCode: Int?,
        diesel: Boolean?,
        supportedPids: Set<Int> = emptySet(),
    ): CarSpec {
        // Duplicate calibration IDs are dropped in first-seen order; an empty list keeps
        // spec.calibration.
        val calib = cal.toSet().joinToString(", ").ifEmpty { spec.calibration }
        // Leading dashes and spaces are stripped from each ECU line before joining, so "  -ABC"
        // becomes "ABC"; an empty list keeps spec.ecuName.
        val ecuName = ecu.joinToString(" ") { it.trimStart('-', ' ') }.ifEmpty { spec.ecuName }
        // A null or unmapped OBD-standard code keeps the previous obdStd.
        var s = spec.copy(ecuName = ecuName, calibration = calib, obdStd = obdStdCode?.let { obdNames[it] } ?: spec.obdStd)
        // Without an explicit part number, the first calibration ID of exactly ten digits is used.
        val part = partRaw ?: cal.firstOrNull { it.length == 10 && it.all(Char::isDigit) }
        if (part != null) {
            // The part is always passed through mbPart, which leaves any value that is not 10
            // chars unchanged.
            s = s.copy(ecuPart = mbPart(part))
            // The engine lookup needs a Mercedes-Benz make and a 10-char part whose 4th and 5th
            // chars are '1' and '5'. A part starting "65115" gives key "651", that is OM651, 2143
            // cc and diesel.
            if (spec.make == "Mercedes-Benz" && part.length == 10 && part[3] == '1' && part[4] == '5') {
                mbEngines[part.substring(0, 3)]?.let { e ->
                    s = s.copy(
                        engine = e.name,
                        displacement = e.cc.ifEmpty { s.displacement },
                        fuel = e.fuel,
                    )
                }
            }
        }
        // Fuel from the fuel-type code, then the diesel hint, then the supported PIDs.
        val fromPid = fuelTypeCode?.let { fuelFromPid(it) }.orEmpty()
        // A mapped fuel-type code overrides any fuel already set from the engine table.
        if (fromPid.isNotEmpty()) s = s.copy(fuel = fromPid)
        // The diesel hint only fills a fuel that is still empty.
        if (s.fuel.isEmpty() && diesel == true) s = s.copy(fuel = "diesel")
        // This is the last resort and may still leave "" when fewer than 3 PIDs are known.
        if (s.fuel.isEmpty()) s = s.copy(fuel = fuelFromPids(supportedPids))
        return s
    }

    // Fuel-type code → fuel type ("" when unmapped).
    private fun fuelFromPid(raw: Int): String = when (raw) {
        // Unlisted codes, such as 2 or 9, return "" so that withEcu falls through to the next fuel
        // source.
        1 -> "petrol"
        3, 0x0A -> "flex"
        4 -> "diesel"
        5, 7 -> "lpg"
        6 -> "cng"
        8 -> "electric"
        in 0x10..0x17 -> "hybrid"
        else -> ""
    }

    // Petrol when PID 6, 7 or any of 20..27 is supported, else diesel;
    // "" when fewer than 3 PIDs are known.
    fun fuelFromPids(pids: Set<Int>): String {
        // Fewer than three supported PIDs is too little data to guess from.
        if (pids.size < 3) return ""
        // E.g. {5, 12, 13} gives diesel, while {5, 6, 12} gives petrol.
        if (6 in pids || 7 in pids) return "petrol"
        if ((20..27).any { it in pids }) return "petrol"
        return "diesel"
    }

    // Fills empty fields of spec from on; the year prefers on.
    fun merge(spec: CarSpec, on: CarSpec?): CarSpec {
        // Without an online result, spec is returned unchanged, and online is not set.
        on ?: return spec
        // Fields not listed here, such as calibration or ecuPart, always come from spec.
        return spec.copy(
            make = pick(spec.make, on.make),
            model = pick(spec.model, on.model),
            year = pick(on.year, spec.year),
            engine = pick(spec.engine, on.engine),
            displacement = pick(spec.displacement, on.displacement),
            fuel = pick(spec.fuel, on.fuel),
            power = pick(spec.power, on.power),
            body = pick(spec.body, on.body),
            drive = pick(spec.drive, on.drive),
            gearbox = pick(spec.gearbox, on.gearbox),
            online = true,
        )
    }

    /**
     * The first argument wins unless it is empty; merge puts the online value first only for year.
     */
    private fun pick(a: String, b: String) = a.ifEmpty { b }

    /** The VIN decoder's base URL: a setting, so a run or test can point it at a stand-in. */
    var vpicBase = "https://vpic.nhtsa.dot.gov/api/vehicles"

    // NHTSA vPIC DecodeVinValuesExtended; null on any failure or an (almost)
    // empty decode.
    fun online(vin: String): CarSpec? {
        return try {
            // The VIN goes into the path as given, with JSON output requested.
            val url = URL("$vpicBase/DecodeVinValuesExtended/$vin?format=json")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                // Timeouts are 8 s to connect and 10 s to read; a timeout throws and ends in the
                // outer catch as null.
                connectTimeout = 8000
                readTimeout = 10000
                setRequestProperty("User-Agent", "AlleLio")
            }
            // The connection is disconnected even when reading throws; HttpURLConnection throws
            // from inputStream on an error status, which also ends as null.
            val text = try { conn.inputStream.bufferedReader().use(BufferedReader::readText) } finally { conn.disconnect() }
            // Only the first element of Results is read; a missing key, an empty array or
            // malformed JSON all throw into the catch.
            val res = Json.decodeFromString(JsonElement.serializer(), text)
                .jsonObject["Results"]!!
                .jsonArray.first().jsonObject
            // An absent or non-primitive value becomes "", and clean turns placeholder values into
            // "" as well.
            fun v(k: String): String = (res[k] as? JsonPrimitive)?.content?.clean().orEmpty()
            val elec = v("ElectrificationLevel")
            val fuelRaw = v("FuelTypePrimary")
            // A hybrid electrification level wins over the primary fuel; unrecognised fuel text
            // passes through as is.
            var fuel = when {
                elec.contains("HEV", true) -> "hybrid"
                fuelRaw.startsWith("Gasoline", true) -> "petrol"
                fuelRaw.startsWith("Diesel", true) -> "diesel"
                fuelRaw.startsWith("Electric", true) -> "electric"
                fuelRaw.contains("FFV", true) || fuelRaw.contains("Flex", true) -> "flex"
                fuelRaw.contains("CNG", true) -> "cng"
                fuelRaw.contains("LPG", true) -> "lpg"
                else -> fuelRaw
            }
            // Displacement is rounded to whole cc, preferring the CC field over litres, e.g.
            // DisplacementL "1.968" gives "1968".
            val disp = v("DisplacementCC").toDoubleOrNull()?.let { Math.round(it).toString() }
                ?: v("DisplacementL").toDoubleOrNull()?.let { Math.round(it * 1000.0).toString() }
                ?: ""
            val cyl = v("EngineCylinders")
            val cfg = v("EngineConfiguration").lowercase()
            // The engine layout becomes a one-letter prefix, so "V-Shaped" with 6 cylinders gives
            // "V6" and "In-Line" with 4 gives "R4"; without a known layout the text is "4 cyl".
            val ec = when {
                cfg.startsWith("v") -> "V"
                cfg.startsWith("in") -> "R"
                cfg.startsWith("hor") -> "B"
                else -> ""
            }
            // Empty parts are skipped, so an engine model "X" plus "R4" gives "X · R4", and either
            // one alone appears without the separator.
            val engine = listOf(v("EngineModel"), if (cyl.isEmpty()) "" else if (ec.isEmpty()) "$cyl cyl" else "$ec$cyl")
                .filter { it.isNotEmpty() }.joinToString(" · ")
            val hp = v("EngineHP").toDoubleOrNull()?.let { Math.round(it).toString() }.orEmpty()
            val kw = v("EngineKW").toDoubleOrNull()?.let { Math.round(it).toString() }.orEmpty()
            // Power is stored as "hp|kW". When only hp is known, kW is derived with ×0.7457, so
            // 150 hp gives "150|112"; when only kW is known, power stays "".
            val power = if (hp.isNotEmpty() && kw.isNotEmpty()) "$hp|$kw" else if (hp.isNotEmpty()) "$hp|${Math.round(hp.toDouble() * 0.7457)}" else ""
            val gearStyle = v("TransmissionStyle")
            val speeds = v("TransmissionSpeeds")
            // E.g. style "Automatic" with speeds "8" gives "Automatic 8-sp".
            val gearbox = listOf(gearStyle, if (speeds.isEmpty()) "" else "$speeds-sp").filter { it.isNotEmpty() }.joinToString(" ")
            val spec = CarSpec(
                make = v("Make").lowercase().split(' ', '-').joinToString(" ") { it.cap() }.replace("Mercedes Benz", "Mercedes-Benz"),
                model = listOf(v("Model"), v("Series"), v("Trim")).filter { it.isNotEmpty() }.toSet().joinToString(" "),
                year = v("ModelYear"),
                engine = engine,
                displacement = disp,
                fuel = fuel,
                power = power,
                body = v("BodyClass"),
                drive = v("DriveType"),
                gearbox = gearbox,
                online = true,
            )
            // A decode with no model, year or displacement counts as empty and yields null.
            if (spec.model.isEmpty() && spec.year.isEmpty() && spec.displacement.isEmpty()) null else spec
        } catch (e: Exception) {
            // Network, HTTP and parse failures all collapse to null, so callers cannot tell them
            // apart.
            null
        }
    }

    /**
     * Whitespace is trimmed, and the service's placeholders "null", "Not Applicable" (any case)
     * and "0" are treated as missing.
     */
    private fun String.clean(): String {
        val t = this.trim()
        return if (t.isEmpty() || t == "null" || t.equals("Not Applicable", true) || t == "0") "" else t
    }

    /**
     * Only the first char is uppercased; online lowercases each word before this call.
     */
    private fun String.cap(): String = if (isEmpty()) this else replaceFirstChar { it.uppercase() }
}
