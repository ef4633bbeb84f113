package com.allelio.app.obd

import android.content.Context
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** DTC info from the online backend, cached per language in memory and on disk. */
object DtcOnline {

    private const val BASE = "https://api.obd-data.example/obd/v1/dtc"
    /** The backend's base URL: a setting, so a run or test can point it at a stand-in. */
    var base = BASE
    /**
     * 30 days in milliseconds (2,592,000,000). The L suffix keeps the product a Long, because the
     * value does not fit in an Int.
     */
    private const val MAX_AGE = 30L * 24 * 60 * 60 * 1000
    private val json: Json = Json { ignoreUnknownKeys = true }
    private val mem = HashMap<String, HashMap<String, OnlineDtc>>()  // per-lang maps
    private var dir: File? = null

    fun init(context: Context) {
        // Only the first call sets the directory. Until then the caches live in memory only and
        // save() writes nothing.
        if (dir == null) dir = File(context.filesDir, "dtc_online").also { it.mkdirs() }
    }

    private fun key(code: String, brand: String?) = "${brand ?: ""}|$code"

    @Synchronized
    private fun cache(lang: String): HashMap<String, OnlineDtc> = mem.getOrPut(lang) {
        HashMap<String, OnlineDtc>().apply {
            val f = dir?.let { File(it, "$lang.json") } ?: return@apply
            if (!f.exists()) return@apply
            try { putAll(json.decodeFromString(MapSerializer(String.serializer(), OnlineDtc.serializer()), f.readText())) }
            catch (_: Exception) {}
        }
    }

    @Synchronized
    private fun save(lang: String) {
        val f = dir?.let { File(it, "$lang.json") } ?: return
        try {
            // A failed write throws before the rename, so the previous file stays intact.
            val tmp = File(f.path + ".tmp")
            tmp.writeText(json.encodeToString(MapSerializer(String.serializer(), OnlineDtc.serializer()), cache(lang)))
            tmp.renameTo(f)
        } catch (_: Exception) {}
    }

    /** Cached entry (any age, including a negative one with an empty title). */
    @Synchronized
    fun cached(code: String, brand: String?, lang: String): OnlineDtc? = cache(lang)[key(code, brand)]

    /**
     * Refresh entries missing or older than 30 days. Blocking — call off the main thread.
     * Survives restarts via an on-disk cache.
     */
    fun fetch(codes: Collection<String>, brand: String?, lang: String): Map<String, OnlineDtc> {
        val c = cache(lang)
        val now = System.currentTimeMillis()
        val stale = synchronized(this) { codes.toList().filter { code ->
            val e = c[key(code, brand)] ?: return@filter true
            val age = now - e.time
            // Entries in the requested language: 30 days.
            // Entries in another language: rechecked after 10 minutes.
            age > MAX_AGE || (e.lang != lang && age > 10L * 60 * 1000)
        } }
        if (stale.isNotEmpty()) {
            // Stale codes go out in batches of 20, so 45 stale codes make requests of 20, 20 and
            // 5.
            for (part in stale.chunked(20)) {
                // Batches already stored remain in the cache and are still saved below.
                val got = request(part, brand, lang) ?: break   // offline or server down: leave cache as is
                // Uses the same monitor as cache() and save(), which also touch this shared map.
                synchronized(this) {
                    for (code in part) {
                        val e = got[code]
                        // A code missing from the response is stored as a negative entry (scope "-").
                        c[key(code, brand)] = if (e != null) e.copy(time = now)
                        else OnlineDtc(code, "-", "", lang = lang, time = now)
                    }
                }
            }
            // Saves once after all batches, even when no request succeeded.
            save(lang)
        }
        // result: positive entries only, in request order
        return synchronized(this) { codes.mapNotNull { code ->
            c[key(code, brand)]?.takeIf { it.scope != "-" }?.let { code to it }
        }.toMap() }
    }

    private fun request(codes: List<String>, brand: String?, lang: String): Map<String, OnlineDtc>? = try {
        // The brand is left out when null or empty. key() also maps null to "", so null and ""
        // share cache entries.
        val q = "c=" + codes.joinToString(",") +
            (if (brand.isNullOrEmpty()) "" else "&b=" + URLEncoder.encode(brand, "UTF-8")) +
            "&l=" + lang
        val conn = (URL("$base?$q").openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000; readTimeout = 60000
            setRequestProperty("User-Agent", "AlleLio")
        }
        try {
            // A non-200 reply returns null, which fetch() treats like being offline.
            if (conn.responseCode != 200) null
            else parse(conn.inputStream.bufferedReader().use { it.readText() }, brand)
        } finally { conn.disconnect() }
    } catch (_: Exception) { null }

    fun parse(body: String, brand: String?): Map<String, OnlineDtc> {
        val root = json.decodeFromString(JsonElement.serializer(), body).jsonObject

        // Without a sources object, every src falls back to its raw key.
        val sources = root["sources"]?.jsonObject ?: JsonObject(emptyMap())

        val out = HashMap<String, OnlineDtc>()
        root["codes"]?.let { codes ->
            for ((code, entryEl) in codes.jsonObject) {
                val entry = entryEl.jsonObject
                val arr = entry["entries"] ?: continue
                val items = arr.jsonArray.map { it.jsonObject }
                // Entry for the brand's module first, then the generic one (empty scope).
                val e = items.firstOrNull { s(it, "scope") == (brand ?: "") && !brand.isNullOrEmpty() }
                    ?: items.firstOrNull { s(it, "scope").isEmpty() }
                    ?: continue   // no matching entry -> treat the code as not found

                // Source, display-ready: "Name (License)", without the license in "own".
                val srcKey = s(e, "src")
                val src = sources[srcKey]?.let { se ->
                    val source = se.jsonObject
                    val name = s(source, "name")
                    // Gives "Name (License)" for an external license and a bare name for an empty
                    // license or "own".
                    val lic = s(source, "license").let { if (it.isEmpty() || it == "own") null else it }
                    if (lic != null) "$name ($lic)" else name
                } ?: srcKey

                val repair = e["repair"] as? JsonObject
                // For example, ["120", "300.9"] becomes [120, 300], because doubles are truncated.
                // Non-numeric items are dropped, and missing bounds become 0.
                val cost = (repair?.get("estimated_cost_eur") as? JsonArray)?.mapNotNull {
                    it.jsonPrimitive.content.toDoubleOrNull()?.toInt()
                }

                // time is left at its default; fetch() stamps it with the request time
                out[code] = OnlineDtc(
                    code = code,
                    scope = s(e, "scope"),
                    title = s(e, "title"),
                    descr = s(e, "descr"),
                    causes = e["causes"]?.let { it.jsonArray.map {
                        // Causes with empty text are dropped below.
                        val o = it.jsonObject; s(o, "t") to s(o, "p")
                    }.filter { it.first.isNotEmpty() } } ?: emptyList(),
                    symptoms = e["symptoms"]?.let { it.jsonArray.mapNotNull {
                        val p = it.jsonPrimitive; if (p is JsonNull) null else p.content
                    } } ?: emptyList(),
                    limp = (e["flags"] as? JsonObject)?.get("limp_mode_possible")
                        ?.let { it.jsonPrimitive.booleanOrNull } == true,
                    costMin = cost?.getOrNull(0) ?: 0,
                    costMax = cost?.getOrNull(1) ?: 0,
                    auto = e["auto"]?.let { it.jsonPrimitive.booleanOrNull } == true,
                    lang = s(e, "lang"),
                    // no source label for the app's own entries
                    source = if (srcKey == "allelio") "" else src,
                )
            }
        }
        return out
    }

    // String value of [k]; "" when missing, not a primitive, or null.
    private fun s(o: JsonObject, k: String): String =
        (o[k] as? JsonPrimitive)?.let { if (it is JsonNull) null else it.content } ?: ""
}
