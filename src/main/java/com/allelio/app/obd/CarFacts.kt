/*
 * Fetches per-vehicle fact data, search hits and make/model lists from an HTTP JSON backend.
 * Vehicle data is cached as JSON files under `filesDir`, and lists are cached in memory by request
 * URL. `init` must run first for file caching: until then `file` returns null, so `cached` gives
 * null and `fetch` downloads without saving. Every network failure, non-200 reply or decode error
 * becomes null or an empty list instead of an exception.
 */
package com.allelio.app.obd

import android.content.Context
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.HashMap

object CarFacts {
    private const val BASE = "https://api.vehicle-data.example/obd/v1/car"
    /** The backend's base URL: a setting, so a run or test can point it at a stand-in. */
    var base = BASE
    /**
     * Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
     */
    private const val MAX_AGE = 7 * 24 * 3600 * 1000L
    private var dir: File? = null
    // In-memory cache of list responses, keyed by request URL.
    private val lists = HashMap<String, List<String>>()
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = true }

    /**
     * Only the first call sets the cache directory; later contexts are ignored.
     */
    fun init(context: Context) { if (dir == null) { dir = File(context.filesDir, "car_facts").also { it.mkdirs() } } }

    /**
     * A missing file and an undecodable file both give null.
     */
    fun cached(region: String, make: String, model: String, year: Int, lang: String): CarFactsData? =
        try { file(region, make, model, year, lang)?.takeIf { it.exists() }
            ?.let { json.decodeFromString(CarFactsData.serializer(), it.readText()) } } catch (_: Exception) { null }

    fun fetch(
        region: String, make: String, model: String, year: Int, lang: String,
        force: Boolean = false,
    ): CarFactsData? {
        val cur = cached(region, make, model, year, lang)
        val now = System.currentTimeMillis()
        // The saved copy is reused only when the call is not forced, the copy is under seven days
        // old and `pending` is 0. A copy saved eight days ago, or one with `pending` = 2, is
        // fetched again.
        if (!force && cur != null && now - cur.time < MAX_AGE && cur.pending == 0) return cur
        // A year of 0 or below leaves the year parameter out of the query.
        val q = "make=${enc(make)}&model=${enc(model)}" + (if (year > 0) "&year=$year" else "")
        val url = "$base?$q&l=$lang&region=$region"
        // If the download fails, the stale cached copy is returned, which may be null.
        val text = get(url) ?: return cur
        return try {
            val data = parse(text).copy(time = now)
            // The data is written to a `.tmp` file first and then renamed over the cache file.
            file(region, make, model, year, lang)?.let { f ->
                val tmp = File(f.path + ".tmp"); tmp.writeText(json.encodeToString(CarFactsData.serializer(), data)); tmp.renameTo(f)
            }
            data
        } catch (_: Exception) { cur }
    }

    fun parse(text: String): CarFactsData = json.decodeFromString(CarFactsData.serializer(), text)

    // null = request failed, [] = no results or unreadable response.
    fun search(region: String, q: String): List<CarHit>? {
        val text = get("$base/search?region=$region&q=${enc(q)}") ?: return null
        return try {
            json.decodeFromString(MapSerializer(String.serializer(), ListSerializer(CarHit.serializer())), text)["results"]
                ?: emptyList()
        } catch (_: Exception) { emptyList() }
    }

    fun makes(region: String): List<String> = list("$base/makes?region=$region", "makes")
    fun models(region: String, make: String): List<String> =
        list("$base/models?region=$region&make=${enc(make)}", "models")

    private fun enc(s: String) = URLEncoder.encode(s.trim(), "UTF-8")

    private fun list(url: String, key: String): List<String> {
        // A stored list is returned without a network call. Only responses that decode are stored,
        // so failures are retried on the next call.
        synchronized(lists) { lists[url] }?.let { return it }
        val text = get(url) ?: return emptyList()
        return try {
            val l = json.decodeFromString(MapSerializer(String.serializer(), ListSerializer(String.serializer())), text)[key]
                ?: emptyList()
            synchronized(lists) { lists[url] = l }; l
        } catch (_: Exception) { emptyList() }
    }

    /**
     * Any reply other than 200, and any exception, gives null. Connects time out after 8 s and
     * reads after 60 s.
     */
    private fun get(url: String): String? = try {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000; readTimeout = 60000; setRequestProperty("User-Agent", "AlleLio")
        }
        try { if (conn.responseCode == 200) BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { it.readText() } else null }
        finally { conn.disconnect() }
    } catch (_: Exception) { null }

    private fun file(region: String, make: String, model: String, year: Int, lang: String): File? {
        // The key is uppercased, and every character other than A–Z, 0–9 and '|' becomes '_', so
        // "Land Rover" and "land-rover" map to the same file.
        val raw = "v3|$region|$make|$model|$year|$lang".uppercase()
            .replace(Regex("[^A-Z0-9|]"), "_")
        // Cache file name: unsigned hex of the normalized key's hash.
        val name = (raw.hashCode().toLong() and 0xffffffffL).toString(16)
        return dir?.let { File(it, "$name.json") }
    }
}
