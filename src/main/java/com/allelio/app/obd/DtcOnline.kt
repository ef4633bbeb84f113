package com.allelio.app.obd

import android.content.Context
import unnamed.af0
import unnamed.be0
import unnamed.cn
import unnamed.ef0
import unnamed.le0
import unnamed.ne0
import unnamed.ql0
import unnamed.we0
import unnamed.zd0
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** DTC info from the online backend, cached per language in memory and on disk. */
object DtcOnline {

    private const val BASE = "https://api.obd-data.example/obd/v1/dtc"
    /**
     * 30 days in milliseconds (2,592,000,000). The L suffix keeps the product a Long, because the
     * value does not fit in an Int.
     */
    private const val MAX_AGE = 30L * 24 * 60 * 60 * 1000
    private val json: zd0 = cn.e { it.b = true }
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
            try { putAll(json.a(ql0(OnlineDtc.serializer()), f.readText())) }
            catch (_: Exception) {}
        }
    }

    @Synchronized
    private fun save(lang: String) {
        val f = dir?.let { File(it, "$lang.json") } ?: return
        try {
            // A failed write throws before the rename, so the previous file stays intact.
            val tmp = File(f.path + ".tmp")
            tmp.writeText(json.b(ql0(OnlineDtc.serializer()), cache(lang)))
            tmp.renameTo(f)
        } catch (_: Exception) {}
    }

    /** Cached entry (any age, including a negative one with an empty title). */
    fun cached(code: String, brand: String?, lang: String): OnlineDtc? = cache(lang)[key(code, brand)]

    /**
     * Refresh entries missing or older than 30 days. Blocking — call off the main thread.
     * Survives restarts via an on-disk cache.
     */
    fun fetch(codes: Collection<String>, brand: String?, lang: String): Map<String, OnlineDtc> {
        val c = cache(lang)
        val now = System.currentTimeMillis()
        val stale = codes.toList().filter { code ->
            val e = c[key(code, brand)] ?: return@filter true
            val age = now - e.time
            // Entries in the requested language: 30 days.
            // Entries in another language: rechecked after 10 minutes.
            age > MAX_AGE || (e.lang != lang && age > 10L * 60 * 1000)
        }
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
        return codes.mapNotNull { code ->
            c[key(code, brand)]?.takeIf { it.scope != "-" }?.let { code to it }
        }.toMap()
    }

    private fun request(codes: List<String>, brand: String?, lang: String): Map<String, OnlineDtc>? = try {
        // The brand is left out when null or empty. key() also maps null to "", so null and ""
        // share cache entries.
        val q = "c=" + codes.joinToString(",") +
            (if (brand.isNullOrEmpty()) "" else "&b=" + URLEncoder.encode(brand, "UTF-8")) +
            "&l=" + lang
        val conn = (URL("$BASE?$q").openConnection() as HttpURLConnection).apply {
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
        val root = le0.e(json.a(ne0.a, body))

        // Without a sources object, every src falls back to its raw key.
        val sources = root["sources"]?.let { le0.e(it) } ?: af0(emptyMap())

        val out = HashMap<String, OnlineDtc>()
        root["codes"]?.let { it0 ->
            for ((code, entryEl) in le0.e(it0)) {
                val entry = le0.e(entryEl)
                val arr = entry["entries"] ?: continue
                val items = le0.d(arr).map { le0.e(it) }
                // Entry for the brand's module first, then the generic one (empty scope).
                val e = items.firstOrNull { s(it, "scope") == (brand ?: "") && !brand.isNullOrEmpty() }
                    ?: items.firstOrNull { s(it, "scope").isEmpty() }
                    ?: continue   // no matching entry -> treat the code as not found

                // Source, display-ready: "Name (License)", without the license in "own".
                val srcKey = s(e, "src")
                val src = sources[srcKey]?.let { se ->
                    val src2 = le0.e(se)
                    val name = s(src2, "name")
                    // Gives "Name (License)" for an external license and a bare name for an empty
                    // license or "own".
                    val lic = s(src2, "license").let { if (it.isEmpty() || it == "own") null else it }
                    if (lic != null) "$name ($lic)" else name
                } ?: srcKey

                val repair = e["repair"] as? af0
                // For example, ["120", "300.9"] becomes [120, 300], because doubles are truncated.
                // Non-numeric items are dropped, and missing bounds become 0.
                val cost = (repair?.get("estimated_cost_eur") as? be0)?.mapNotNull {
                    le0.f(it).a().toDoubleOrNull()?.toInt()
                }

                // time is left at its default; fetch() stamps it with the request time
                out[code] = OnlineDtc(
                    code = code,
                    scope = s(e, "scope"),
                    title = s(e, "title"),
                    descr = s(e, "descr"),
                    causes = e["causes"]?.let { le0.d(it).map {
                        // Causes with empty text are dropped below.
                        val o = le0.e(it); s(o, "t") to s(o, "p")
                    }.filter { it.first.isNotEmpty() } } ?: emptyList(),
                    symptoms = e["symptoms"]?.let { le0.d(it).mapNotNull {
                        val p = le0.f(it); if (p is we0) null else p.a()
                    } } ?: emptyList(),
                    limpMode = (e["flags"] as? af0)?.get("limp_mode_possible")
                        ?.let { le0.b(le0.f(it)) } == true,
                    costLo = cost?.getOrNull(0) ?: 0,
                    costHi = cost?.getOrNull(1) ?: 0,
                    auto = e["auto"]?.let { le0.b(le0.f(it)) } == true,
                    lang = s(e, "lang"),
                    // no source label for the app's own entries
                    src = if (srcKey == "allelio") "" else src,
                )
            }
        }
        return out
    }

    // String value of [k]; "" when missing, not a primitive, or null.
    private fun s(o: af0, k: String): String =
        (o[k] as? ef0)?.let { if (it is we0) null else it.a() } ?: ""
}
