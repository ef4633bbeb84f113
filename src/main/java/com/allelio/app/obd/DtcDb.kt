package com.allelio.app.obd

import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Information on a diagnostic code: a readable name and how urgent it is. Not
 * read from the vehicle but from tables and dictionaries stored in the
 * application's assets.
 *
 * Two kinds of files inside `assets/dtc/`:
 *  - **codes.json** — one file for all languages: the code table, the WMI
 *    prefixes of the brands and the brand names;
 *  - **&lt;lang&gt;.json** — per-language dictionaries of families, components,
 *    faults, locations, causes and special titles. Words missing from a
 *    language are taken from `en.json`.
 *
 * Call [init] at application start. If the files fail to load, codes fall
 * back to family detection (P/B/C/U) and unknown ones remain readable.
 *
 * Structure of the base file:
 *  - `codes`: `{ "P0301": [sev, kind, a, b, loc, cause], ... }`; a key may also
 *    be `brand:code` for a brand-specific entry;
 *  - `brands`: `{ "code": "Name", ... }`;
 *  - `wmi`: `{ "code": ["prefix", ...], ... }`.
 *
 * Per-language file: per-section dictionaries (`family`, `comp`, `fault`,
 * `loc`, `cause`, `special`) and the misfire template (`misfire`).
 */
object DtcDb {

    /** One entry of the base table. */
    class Entry(
        val sev: Int,            // severity of the code
        val kind: String,        // "s" = special title, "m" = misfire, otherwise component with fault and location
        val a: String,           // key into the `comp` or `special` dictionary, or the cylinder for a misfire
        val b: String?,          // key into the `fault` dictionary
        val loc: JsonArray?,     // tuple for location (["b",1], ["x",1], …) or null
        val cause: String?,      // key into the `cause` dictionary
    )

    private val json: Json = Json { ignoreUnknownKeys = true }

    private var app: Context? = null
    private var table: Map<String, Entry> = emptyMap()
    private var wmi: List<Pair<String, String>> = emptyList()   // (prefix, brand code), longer prefixes first
    private var brands: Map<String, String> = emptyMap()        // brand code → full name
    private var loaded = false

    /** Dictionary cache by language tag. */
    private val dicts = HashMap<String, JsonObject>()

    /** Call at application start. */
    fun init(context: Context) {
        // Only the first context is kept, as its application context, so an activity is not held.
        // Later calls change nothing.
        if (app == null) app = context.applicationContext
    }

    /** Information on the code [hex] in [lang], preferring the entry specific to [brandCode]. */
    fun info(hex: String, lang: String, brandCode: String? = null, gasoline: Boolean = false): DtcInfo {
        load()
        // A brand-specific entry ("brand:code") takes priority over the generic one.
        val branded = if (brandCode != null) table["$brandCode:$hex"] else null
        val known = branded ?: table[hex]
        if (known != null) {
            val titleText = title(lang, known)
            val cause = known.cause?.let { word(lang, "cause", it) }.orEmpty()
            // The brand name is filled only when the branded entry matched, and it is empty if the
            // code is absent from brands.
            val brand = if (branded != null) brands[brandCode].orEmpty() else ""
            return DtcInfo(hex, titleText, known.sev, cause, true, brand)
        }
        // Unknown code: we give the detected family, not the number itself.
        return DtcInfo(hex, family(hex, lang, gasoline), familySeverity(hex), "", false)
    }

    /** Readable title of a table entry in [lang]. */
    private fun title(lang: String, known: Entry): String = when (known.kind) {
        "s" -> word(lang, "special", known.a) ?: known.a
        "m" -> {
            // The template is taken from lang, then en, then the built-in text. For example, a =
            // "3" gives "Misfire 3".
            val tpl = str(dict(lang)?.get("misfire"))
                ?: str(dict("en")?.get("misfire"))
                ?: "Misfire {n}"
            tpl.replace("{n}", known.a)
        }
        else -> {
            val comp = word(lang, "comp", known.a) ?: known.a
            val fault = known.b?.let { word(lang, "fault", it) }.orEmpty()
            val loc = known.loc?.let { locText(lang, it) }.orEmpty()
            // The result has the form "Comp (loc) — fault", e.g. "Sensor (Bank 1) — Low", with
            // empty parts omitted.
            buildString {
                append(comp)
                if (loc.isNotEmpty()) append(" (").append(loc).append(")")
                if (fault.isNotEmpty()) append(" — ").append(fault)
            }
        }
    }

    /** Word from the per-language dictionary (by section and key), taking the EN value in reserve. */
    private fun word(lang: String, section: String, key: String): String? =
        str(dict(lang)?.get(section)?.jsonObject?.get(key))
            ?: str(dict("en")?.get(section)?.jsonObject?.get(key))

    /** Text of a [loc] tuple: its arguments substituted into the template of the `loc` dictionary. */
    private fun locText(lang: String, loc: JsonArray): String {
        // The tuple must be non-empty with the tag first. An unknown tag or a missing template
        // yields "", so the title gets no parentheses.
        val tag = loc[0].jsonPrimitive.content
        val tpl = word(lang, "loc", tag) ?: return ""
        // A missing argument becomes an empty string instead of leaving the placeholder.
        fun arg(i: Int) = loc.getOrNull(i)?.jsonPrimitive?.content.orEmpty()
        return when (tag) {
            "b" -> tpl.replace("{b}", arg(1))
            "x" -> tpl.replace("{x}", arg(1))
            "bs" -> tpl.replace("{b}", arg(1)).replace("{s}", arg(2))
            "xb" -> tpl.replace("{x}", arg(1)).replace("{b}", arg(2))
            "cyl" -> tpl.replace("{n}", arg(1))
            else -> ""
        }
    }

    /** Brand code → full name. Falls back to the code with a capital first letter if not in the table. */
    fun brandName(code: String): String {
        load()
        // Example: "vw" becomes "Vw".
        return brands[code] ?: code.replaceFirstChar { it.uppercase() }
    }

    /** Brand code from the WMI prefix of a VIN. Prefers longer prefixes. */
    fun brandOf(vin: String?): String? {
        if (vin == null || vin.isBlank()) return null
        load()
        // WMI prefixes are compared after uppercasing, so they must be stored in uppercase.
        val v = vin.uppercase()
        return wmi.firstOrNull { v.startsWith(it.first) }?.second
    }

    /** Family name of a code not in the table, with the manufacturer suffix for manufacturer-specific ranges. */
    private fun family(hex: String, lang: String, gasoline: Boolean = false): String {
        val secondDigit = hex.getOrNull(1)
        val thirdDigit = hex.getOrNull(2)
        // Without gasoline set, any P code with '3' at index 2 (e.g. "P0351") gets the powertrain
        // name plus the maker suffix instead of "ignition".
        if (!gasoline && hex.firstOrNull() == 'P' && thirdDigit == '3') {
            return (word(lang, "family", "powertrain") ?: "?") + (word(lang, "family", "maker") ?: "")
        }
        // Manufacturer-specific ranges: P1xxx, P30xx..P33xx and B/C/U 1xxx..2xxx.
        val maker = if (hex.firstOrNull() == 'P') {
            // Example: "P3200" is a maker code, while "P3400" is not.
            secondDigit == '1' || (secondDigit == '3' && thirdDigit != null && thirdDigit in '0'..'3')
        } else {
            secondDigit == '1' || secondDigit == '2'
        }
        // For P codes the family comes from index 2, e.g. "P0420" gives '4', which is "emissions".
        val base = when (hex.firstOrNull()) {
            'P' -> when (thirdDigit) {
                '0', '1' -> "fuel_air"; '2' -> "injector"; '3' -> "ignition"; '4' -> "emissions"
                '5' -> "speed_idle"; '6' -> "computer"
                '7', '8', '9' -> "transmission"; 'A' -> "hybrid"; else -> "powertrain"
            }
            'C' -> "chassis"
            'B' -> "body"
            'U' -> "network"
            else -> "powertrain"
        }
        val name = word(lang, "family", base) ?: "?"
        return if (maker) name + (word(lang, "family", "maker") ?: "") else name
    }

    /** 3 — misfire (P03xx), 1 — P04xx, 2 for everything else. */
    private fun familySeverity(hex: String): Int = when {
        // Examples: "P0301" gives 3, "P0420" gives 1, "B1234" and "U0100" give 2.
        hex.startsWith("P03") -> 3
        hex.startsWith("U0") || !hex.startsWith("P04") -> 2
        else -> 1
    }

    // ---- loading ----

    /** Reads codes.json once. A missing file leaves the tables empty. */
    @Synchronized
    private fun load() {
        if (loaded) return
        // The flag is set before reading, so a missing file is not retried on later calls. If init
        // has not run yet, readAsset returns null and the tables stay empty for the process
        // lifetime. A parse exception also propagates only once.
        loaded = true
        val text = readAsset("dtc/codes.json") ?: return
        val root = json.decodeFromString(JsonElement.serializer(), text).jsonObject

        val codes = HashMap<String, Entry>()
        // The codes, wmi and brands sections are required. Each entry needs six elements, and
        // index 3 and index 5 may be null.
        for ((code, self) in root["codes"]!!.jsonObject) {
            val e = self.jsonArray
            codes[code] = Entry(
                sev = e[0].jsonPrimitive.int,
                kind = e[1].jsonPrimitive.content,
                a = e[2].jsonPrimitive.content,
                b = str(e[3]),
                loc = e[4] as? JsonArray,
                cause = str(e[5]),
            )
        }
        table = codes

        // A brand may have several prefixes; all prefixes are sorted from longer to shorter,
        // keeping the file order for equal lengths.
        val wmi = mutableListOf<Pair<String, String>>()
        for ((name, prefixes) in root["wmi"]!!.jsonObject) {
            wmi += prefixes.jsonArray.map { Pair(it.jsonPrimitive.content, name) }
        }
        // The descending sort is stable, so equal-length prefixes keep file order. brandOf takes
        // the first match, so "WVW" wins over "WV" for "WVWZZZ…".
        this.wmi = wmi.sortedByDescending { it.first.length }

        brands = root["brands"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content }
    }

    /** Dictionary of the specified language from assets/dtc/<tag>.json (iw → he), cached. */
    @Synchronized
    private fun dict(lang: String): JsonObject? {
        // Android reports Hebrew as the legacy tag "iw", while the file is named he.json.
        val tag = if (lang == "iw") "he" else lang
        // Only successful parses are cached, so a language without a file is looked up in assets
        // again on every call.
        dicts[tag]?.let { return it }
        val parsed = json.decodeFromString(
            JsonElement.serializer(),
            readAsset("dtc/$tag.json") ?: return null
        ).jsonObject
        dicts[tag] = parsed
        return parsed
    }

    private fun readAsset(name: String): String? = try {
        app?.assets?.open(name)?.bufferedReader()?.use { it.readText() }
    } catch (_: Exception) {
        // Any exception, including a read before init, gives null.
        null    // A missing or unreadable file just gives no data
    }

    private fun str(element: JsonElement?): String? =
        if (element == null || element is JsonNull) null else element.jsonPrimitive.content
}
