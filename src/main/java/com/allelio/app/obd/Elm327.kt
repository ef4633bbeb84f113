/*
 * Drives an ELM327-style adapter over an ObdTransport and turns its text replies into diagnostic
 * data. Every command passes through exchange, which logs it, and most go through raw, which
 * splits the reply into lines and drops echo, status and error lines. init must run first: it sets
 * up the adapter, tries protocols until mode 01 PID 00 answers, and sets isCan, which later
 * readers branch on. The readers parse hex with hexBytes, or with messages for multi-frame
 * replies, and decode readiness, fault codes, ECUs, VIN text and test results, while the log deque
 * is shared across all calls.
 */
package com.allelio.app.obd

import java.util.Locale
import kotlinx.coroutines.delay

/** High-level ELM327 protocol engine. */
class Elm327(private val transport: ObdTransport) {

    /**
     * Set only by init, from the second identification reply; nothing resets it to false.
     */
    var isStn: Boolean = false
        private set
    var version: String = ""
        private set
    var protocolName: String = ""
        private set
    /**
     * Stays true until init reads the protocol number; true when that number is empty or starts
     * with 6–9 or A–C.
     */
    var isCan: Boolean = true
        private set
    /**
     * Cleared by mode01Multi after two consecutive failed combined reads; nothing in this class
     * sets it back to true.
     */
    var multiPid = true
        private set
    /**
     * Consecutive combined-read failures; reset to 0 by any successful mode01Multi.
     */
    private var multiFails = 0
    /**
     * Capped at 400 entries by addLog, which drops the oldest first.
     */
    val log = ArrayDeque<String>()
    /**
     * Time base for log entries, so each entry shows seconds since this instance was built.
     */
    private val started = System.currentTimeMillis()

    @Synchronized
    private fun addLog(s: String) {
        // Elapsed seconds with a millisecond fraction, e.g. 2500 ms gives 2.5.
        val t = (System.currentTimeMillis() - started) / 1000.0
        log.addLast("".format(Locale.US, t, s))
        // Trims from the front so only the newest 400 entries stay.
        while (log.size > 400) log.removeFirst()
    }

    /**
     * Sends one command through the transport and logs it with its reply, with carriage returns
     * shown as " | ". On a timeout or any other exception it logs the failure and rethrows the
     * same exception, so callers choose whether to ignore it.
     */
    private suspend fun exchange(cmd: String, timeoutMs: Long, expectData: Boolean = false): String {
        return try {
            val resp = transport.exchange(cmd, timeoutMs)
            // With expectData set, a reply containing a '4' is not logged, so frequent data polls
            // whose replies contain a '4' are left out of the log.
            if (!expectData || !resp.contains('4'))
                addLog("> $cmd" + "" + resp.replace("\r", " | ").replace("\n", " ").trim())
            resp
        } catch (t: ObdTimeout) {
            addLog("> $cmd  ← (no answer in $timeoutMs" + "")
            throw t
        } catch (t: Exception) {
            addLog("> $cmd  ← ERROR ${t.javaClass.simpleName}: ${t.message}")
            throw t
        }
    }

    /**
     * Removes spaces and returns null for an odd count of hex characters or any non-hex character;
     * "41 0C" gives [0x41, 0x0C], and input with no hex characters gives an empty array.
     */
    private fun hexBytes(s: String): IntArray? {
        val clean = s.replace(" ", "")
        if (clean.length % 2 != 0) return null
        if (!clean.all { it in "0123456789ABCDEFabcdef" }) return null
        return IntArray(clean.length / 2) { clean.substring(it * 2, it * 2 + 2).toInt(16) }
    }

    @Synchronized
    fun logText(): String = log.joinToString("\n")

    /** Strip prompts/echo/status noise from an ELM327 response. */
    suspend fun raw(cmd: String, timeoutMs: Long = 3000, expectData: Boolean = false): List<String> {
        // A timeout from exchange propagates as ObdTimeout; an empty list instead means the
        // adapter answered but sent only echo, status or error lines.
        val resp = exchange(cmd, timeoutMs, expectData)
        return resp.split('\r', '\n')
            .map { it.trim() }.filter { it.isNotEmpty() }
            .filter { line ->
                line != cmd &&
                !line.startsWith("SEARCHING") && !line.startsWith("BUS INIT")
            }
            .filter { line ->
                !line.startsWith("NO DATA") && line != "?" && !line.startsWith("STOPPED") &&
                !line.startsWith("CAN ERROR") && !line.startsWith("BUS ERROR") && !line.startsWith("ERROR") &&
                !line.startsWith("UNABLE TO CONNECT") && !line.startsWith("BUFFER FULL") &&
                !line.startsWith("FB ERROR") && !line.startsWith("DATA ERROR") && !line.startsWith("<")
            }
    }

    /**
     * Assembles multi-frame responses. Returns the bytes of every message whose
     * first byte is [prefByte].
     */
    private fun messages(lines: List<String>, prefByte: Int): List<IntArray> {
        // Completed messages whose first byte matched prefByte, in the order they finished.
        val frames = mutableListOf<IntArray>()
        var cur: StringBuilder? = null
        // Byte count taken from a three-hex-digit length line; -1 means no length is known for the
        // pending message.
        var declared = -1

        // Pads an odd-length buffer with a leading zero, parses it, cuts it to the declared
        // length, keeps it only if its first byte is prefByte, then clears the state; e.g.
        // declared 0x00B with 14 bytes gathered keeps the first 11.
        fun flush() {
            val sb = cur ?: return
            var s = sb.toString()
            if (s.length % 2 == 1) s = "0$s"
            var b = hexBytes(s)
            if (b != null && declared > 0 && b.size > declared) b = b.copyOf(declared)
            if (b != null && b.isNotEmpty() && b[0] == prefByte) frames.add(b)
            cur = null
            declared = -1
        }

        for (line in lines) {
            val m = Regex("").find(line)
            val clean = line.replace(" ", "")
            when {
                m != null -> {
                    // A first group of "0" begins a new message, so the pending one is flushed;
                    // the declared length is saved across the flush because flush resets it.
                    if (m.groupValues[1] == "0") { val d = declared; flush(); declared = d }
                    (cur ?: StringBuilder().also { cur = it }).append(m.groupValues[2].replace(" ", ""))
                }
                // A three-hex-digit line is a length header, e.g. "014" means 20 bytes; it ends
                // any pending message.
                clean.length == 3 && clean.all { it in "0123456789ABCDEFabcdef" } -> {
                    flush(); declared = clean.toInt(16)
                }
                // A line accepted here is a whole single-line message and is flushed at once;
                // lines matching no branch are ignored.
                clean.startsWith("".format(prefByte)) -> {
                    flush(); cur = StringBuilder(clean); flush()
                }
            }
        }
        // Flushes the last multi-line message, which no later line would end.
        flush()
        return frames
    }

    /**
     * Resets and identifies the adapter, sends setup commands, then tries protocols until a 0100
     * request gets a 4100 line, and finally reads the protocol number and description. Throws
     * EcuNotResponding when no protocol in the order answers; onTry gets each protocol before it
     * is tried.
     */
    @Throws(EcuNotResponding::class)
    suspend fun init(requestedProto: String = "0", onTry: (String) -> Unit = {}) {
        addLog("init, requested protocol $requestedProto")
        // Retried once on a timeout; a second timeout propagates out of init.
        val ri = try { exchange("", 4000) } catch (_: ObdTimeout) { exchange("", 4000) }
        version = ri.split('\r', '\n').map { it.trim() }
            .lastOrNull { it.contains("", ignoreCase = true) || it.contains("", ignoreCase = true) } ?: ""
        delay(200)
        try { exchange("", 2000) } catch (_: ObdTimeout) {}
        // A timeout here gives an empty reply, so stn stays null and isStn stays false.
        val stnReply = try { exchange("", 1500) } catch (_: ObdTimeout) { "" }
        val stn = stnReply.split('\r', '\n')
            .map { it.trim() }.firstOrNull { it.startsWith("") }
        if (stn != null) { isStn = true; version = "" + stn }
        // Setup commands whose timeouts are ignored, so init continues without their replies.
        for (c in listOf("", "", "", "")) {
            try { exchange(c, 2000) } catch (_: ObdTimeout) {}
        }

        // A requested protocol is tried alone; otherwise automatic search ("0") comes first, then
        // the fixed list.
        val order = if (requestedProto != "0") listOf(requestedProto)
                    else listOf("0", "6", "7", "8", "9", "5", "4", "3", "1", "2", "")
        var ok = false
        for (p in order) {
            onTry(p)
            try { exchange("ATSP$p", 2000) } catch (_: ObdTimeout) {}
            val resp = try {
                // Automatic search gets 15 s and a fixed protocol 9 s; only a line starting with
                // 4100 counts as success.
                raw("0100", if (p == "0") 15000 else 9000).firstOrNull { it.replace(" ", "").startsWith("4100") }
            } catch (_: ObdTimeout) { null }
            if (resp != null) { ok = true; break }
            // Sent after each failed try, with every exception ignored, before moving on to the
            // next protocol.
            try { exchange("ATPC", 1500) } catch (_: Exception) {}
        }
        if (!ok) throw EcuNotResponding()

        val dpn = try { exchange("", 2000).trim().removePrefix("").trim() } catch (_: Exception) { "" }
        // E.g. protocol number "6" gives CAN and "3" gives non-CAN; an unreadable number falls
        // back to CAN.
        isCan = dpn.isEmpty() || dpn[0] in "6789ABC"
        protocolName = try {
            val desc = exchange("", 2000).lines()
                .map { it.trim() }.firstOrNull { it.isNotEmpty() }
            (desc ?: "").removePrefix("AUTO, ").removePrefix("AUTO,")
        } catch (_: Exception) { "" }
        addLog("connected: $protocolName (can=$isCan)")
    }

    /** Asks for mode 01 PID 00 and lists the ECUs that answer. */
    suspend fun findEcus(): List<Ecu> {
        // The finally block runs even if the first query throws a non-timeout exception, which
        // then propagates after the retry loop. The retry loop makes up to three tries, pausing
        // 300 ms after each unanswered one, and its replies are discarded.
        val resp = try {
            try { exchange("", 2000) } catch (_: ObdTimeout) {}
            try { raw("0100", 6000) } catch (_: ObdTimeout) { emptyList() }
        } finally {
            // Afterwards retry until 0100 is answered again, at most three times.
            for (attempt in 0 until 3) {
                try { exchange("", 2000) } catch (_: Exception) {}
                val answered = try {
                    raw("0100", 6000).any { it.replace(" ", "").startsWith("4100") }
                } catch (_: Exception) { false }
                if (answered) break
                delay(300)
            }
        }
        // Only the first query's lines are parsed; the retry replies never reach parseEcus.
        val ecus = parseEcus(resp, isCan)
        addLog("" + (if (ecus.isEmpty()) "none parsed"
                     else ecus.joinToString(" ") { "${it.addr}(${it.kind},${it.pids} pids)" }))
        return ecus
    }

    suspend fun readiness(assumeDiesel: Boolean = false): Readiness? {
        // Bytes after the 41 01 header; fewer than four data bytes gives null.
        val b = mode01(0x01) ?: return null
        if (b.size < 4) return null
        // E.g. first byte 0x83 means MIL on with 3 stored codes.
        val milOn = (b[0] and 0x80) != 0
        val ncodes = b[0] and 0x7F
        // b[1] bit 3 = diesel; diesels get none of the spark-ignition monitors below.
        val diesel = (b[1] and 0x08) != 0 || assumeDiesel
        val mons = mutableListOf<Monitor>()
        // Low nibble of b[1] marks support and high nibble marks incomplete; e.g. b[1] = 0x11
        // gives misfire supported but not complete.
        mons.add(Monitor("misfire", (b[1] and 1) != 0, (b[1] and 0x10) == 0))
        mons.add(Monitor("fuel", (b[1] and 2) != 0, (b[1] and 0x20) == 0))
        mons.add(Monitor("components", (b[1] and 4) != 0, (b[1] and 0x40) == 0))
        // Empty names skip their bit; on a diesel every name is empty, so only the three monitors
        // above are returned.
        val names = if (!diesel) listOf(
            "catalyst", "heated_catalyst", "evap", "secondary_air",
            "", "", "o2_heater", "") else List(8) { "" }
        for (i in 0 until 8) {
            if (names[i].isEmpty()) continue
            val bit = 1 shl i
            // Bit i of b[2] marks support and the same bit of b[3], when clear, marks completion.
            mons.add(Monitor(names[i], (b[2] and bit) != 0, (b[3] and bit) == 0))
        }
        return Readiness(milOn, ncodes, diesel, mons)
    }

    /**
     * Returns the bytes after the first six hex characters of the first matching line longer than
     * six characters, or null when no line matches or the rest is not valid hex.
     */
    suspend fun freeze(frame: Int): IntArray? {
        val prefix = "".format(frame)
        for (line in raw("".format(frame))) {
            val s = line.replace(" ", "")
            if (s.startsWith(prefix) && s.length > 6)
                return hexBytes(s.substring(6))
        }
        return null
    }

    suspend fun freezeDtc(): String? {
        for (line in raw("")) {
            val s = line.replace(" ", "")
            // Needs at least ten hex characters; e.g. "4202000133" reads bytes 0x01 and 0x33 from
            // characters 6–9.
            if (s.startsWith("4202") && s.length >= 10) {
                val b = hexBytes(s.substring(6, 10)) ?: return null
                // An all-zero code means no stored code, so null is returned instead of decoding
                // it.
                if (b[0] == 0 && b[1] == 0) return null
                return decodeDtc(b[0], b[1])
            }
        }
        return null
    }

    suspend fun mode01(pid: Int): IntArray? {
        val prefix = "".format(pid)
        // expectData keeps these data replies out of the log; the first line whose bytes after
        // four hex characters parse gives the result.
        for (line in raw("".format(pid), expectData = true)) {
            val s = line.replace(" ", "")
            if (s.startsWith(prefix)) hexBytes(s.substring(4))?.let { return it }
        }
        return null
    }


    suspend fun dtcs(mode: Int): List<String> {
        val resp = try {
            // A timeout gives an empty list; the reply header searched for is 0x40 plus the mode,
            // e.g. 0x43 for mode 03.
            raw("".format(mode), 8000)
        } catch (_: ObdTimeout) { return emptyList() }
        val result = parseDtcs(resp, 0x40 + mode, isCan)
        addLog("mode %02X → %s".format(mode, if (result.isEmpty()) "no codes" else result.joinToString(" ")))
        return result
    }

    suspend fun clearDtcs(): Boolean {
        // Only a positive response from the ECU counts: "44", and on non-CAN also "54".
        val ecuAcknowledged = try {
            raw("04", 5000).any { it.replace(" ", "").startsWith("44") }
        } catch (_: ObdTimeout) { false }
        // On CAN only a 44 reply counts; on other protocols a second request is also sent and
        // either a 44 or a 54 reply counts.
        if (isCan) return ecuAcknowledged
        val kwpAcknowledged = try {
            raw("", 6000).any { it.replace(" ", "").startsWith("54") }
        } catch (_: ObdTimeout) { false }
        return ecuAcknowledged || kwpAcknowledged
    }

    /** On-board monitor test results (mode 06). CAN only. */
    suspend fun mode06(): List<TestResult> {
        // Non-CAN returns an empty list without sending anything.
        if (!isCan) return emptyList()
        val mids = mutableListOf<Int>()
        var h = 0
        // Support blocks start at 0 and step by 32 up to 0xE0; a timeout or a missing support
        // message ends the walk.
        while (h <= 0xE0) {
            val resp = try {
                raw("".format(h), 4000)
            } catch (_: ObdTimeout) { break }
            val msgs = messages(resp, 0x46)
            // A support message needs at least six bytes with byte 1 equal to the block base.
            val support = msgs.firstOrNull { it.size >= 6 && it[1] == h } ?: break
            for (i in 0 until 32) {
                // Bytes 2–5 form a bitmap, most significant bit first: bit i marks MID h+i+1, e.g.
                // h = 0 and 0x80 in byte 2 gives MID 0x01.
                val byte = support[2 + i / 8]
                if ((byte and (0x80 shr (i % 8))) != 0) mids.add(h + i + 1)
            }
            // The walk goes on only if the block's last MID, which is the next block's base, is
            // marked.
            if (!mids.contains(h + 32)) break
            h += 32
        }
        val results = mutableListOf<TestResult>()
        // Multiples of 0x20 are support queries, not tests, so they are not read again.
        for (mid in mids.filter { it % 0x20 != 0 }) {
            val resp = try {
                raw("".format(mid), 4000)
            } catch (_: ObdTimeout) { continue }
            for (msg in messages(resp, 0x46)) {
                // Only results for the requested MID are kept, even if a message carries others.
                results.addAll(Mode06.parse(msg).filter { it.mid == mid })
            }
        }
        val problems = results.count { !it.passed }
        addLog("mode 06 → ${mids.size} monitors, ${results.size} tests, $problems out of limits")
        return results
    }

    /** Ten-digit part number over KWP. */
    suspend fun kwpPartNumber(): String? {
        // CAN connections return null without sending anything.
        if (isCan) return null
        val resp = try {
            raw("", 4000)
        } catch (_: ObdTimeout) { return null }
        val i = resp.indexOfFirst { it.replace(" ", "").startsWith("") }
        if (i < 0) { addLog("KWP 1A86 → not supported"); return null }
        // The matching line and every line after it are joined without spaces.
        var data = resp.drop(i).joinToString("") { it.replace(" ", "") }
        data = data.drop(4).take(10)
        // After dropping four hex characters, only exactly ten decimal digits count as a part
        // number; anything else gives null.
        val part = if (data.length == 10 && data.all { it.isDigit() }) data else null
        addLog("" + (part ?: "unreadable"))
        return part
    }

    /** Stored fault codes on non-CAN (3 bytes each). Returns code→status byte. */
    suspend fun kwpDtcs(): Map<String, Int>? {
        // Null on CAN. Up to three tries, pausing 600 ms before each retry, until a line starting
        // with 58 appears.
        if (isCan) return null
        var resp: List<String> = emptyList()
        var i = -1
        for (attempt in 0 until 3) {
            if (attempt > 0) delay(600)
            resp = try { raw("", 8000) } catch (_: ObdTimeout) { emptyList() }
            i = resp.indexOfFirst { line -> line.replace(" ", "").startsWith("58") }
            if (i >= 0) break
            // Without a positive answer, the first other reply decides on a retry.
            val other = resp.map { it.replace(" ", "") }.firstOrNull { it.startsWith("") }
            // Some other replies end the retries early, judged only from the first such line.
            if (other != null && !other.startsWith("") && !other.startsWith("")) break
        }
        if (i < 0) { addLog("KWP 18 → not supported"); return null }
        val flat = resp.drop(i).joinToString("") { it.replace(" ", "") }
        // Pads an odd-length join with a leading zero; invalid hex gives null.
        val b = hexBytes(if (flat.length % 2 == 1) "0$flat" else flat) ?: return null
        // Byte 1 is the code count the ECU declares; byte 0 is the 58 header.
        val total = if (1 < b.size) b[1] else 0
        val out = mutableMapOf<String, Int>()
        var j = 2
        // Reads three-byte entries from index 2 while a whole entry fits and fewer than the
        // declared count are stored; e.g. 58 02 01 33 20 04 20 E0 gives two codes.
        while (j + 2 < b.size && out.size < total) {
            val a = b[j]; val c = b[j + 1]; val status = b[j + 2]
            // All-zero entries are skipped and do not count toward the total; a repeated code
            // keeps the later status.
            if (!(a == 0 && c == 0)) out[decodeDtc(a, c)] = status
            j += 3
        }
        addLog("" + (if (out.isEmpty()) "no codes"
                     else out.entries.joinToString(" ") { "".format(it.key, it.value) }))
        return out
    }

    /** Supported PIDs are reported in blocks: 00, 20, 40 … Walk them until the chain ends. */
    suspend fun supportedPids(): Set<Int> {
        // Insertion order keeps the PIDs ascending.
        val out = linkedSetOf<Int>()
        var block = 0
        while (true) {
            val bits = mode01(block) ?: break
            if (bits.size < 4) break
            for (i in 0 until 32) {
                // Bit i of the four bytes, most significant first, marks PID block+i+1.
                if ((bits[i / 8] and (0x80 shr (i % 8))) != 0) out.add(block + i + 1)
            }
            block += 0x20
            // Goes on only if the next block's base PID is marked, and never past block 0xA0, so
            // at most six requests are sent.
            if (block !in out || block > 0xA0) break
        }
        return out
    }

    /** VIN from mode 09 PID 02. */
    suspend fun vin(): String? {
        val lines = try {
            raw("0902", 6000)
        } catch (_: ObdTimeout) { return null }
        if (lines.isEmpty()) return null
        val text = StringBuilder()
        if (isCan) {
            // Join the frames without their index prefixes.
            val joined = lines.filter { it.length > 3 || ":" in it }
                .joinToString("") { it.substringAfter(':').replace(" ", "") }
            val at = joined.indexOf("4902")
            if (at < 0) return null
            // Skips six hex characters from 4902: mode, PID and one more byte.
            val rest = joined.substring(at + 6)
            // Invalid hex leaves the text empty, so the result becomes null.
            hexBytes(if (rest.length % 2 == 1) "0$rest" else rest)?.forEach { text.append(it.toChar()) }
        } else {
            for (line in lines) {
                val s = line.replace(" ", "")
                // Each non-CAN line carries its own six-character header, so each is cut
                // separately.
                if (s.startsWith("4902")) hexBytes(s.substring(6))?.forEach { text.append(it.toChar()) }
            }
        }
        // Take the last 17 alphanumerics.
        val clean = text.filter { it.isLetterOrDigit() }.toString().uppercase()
        // Fewer than 17 letters or digits gives null; extra leading characters are dropped.
        return if (clean.length >= 17) clean.takeLast(17) else null
    }


    suspend fun voltage(): Double? {
        // A timeout or an empty reply gives null; text that does not parse as a number also gives
        // null.
        val resp = try { raw("ATRV", 1500, expectData = true).firstOrNull() } catch (_: ObdTimeout) { return null }
        return resp?.replace("", "")?.trim()?.toDoubleOrNull()
    }

    suspend fun mode09Text(pid: Int): List<String> {
        // A timeout gives an empty list.
        val resp = try { raw("".format(pid), 5000) } catch (_: ObdTimeout) { return emptyList() }
        val prefix = "".format(pid)
        val data = mutableListOf<Int>()
        if (isCan) {
            val joined = resp.filter { it.length > 3 || ":" in it }
                .joinToString("") { it.substringAfter(':').replace(" ", "") }
            val at = joined.indexOf(prefix)
            if (at < 0) return emptyList()
            // Skips six hex characters from the header, as in vin.
            val rest = joined.substring(at + 6)
            hexBytes(if (rest.length % 2 == 1) "0$rest" else rest)?.forEach { data.add(it) }
        } else {
            for (line in resp) {
                val s = line.replace(" ", "")
                if (s.startsWith(prefix) && s.length > 6) {
                    val rest = s.substring(6)
                    hexBytes(if (rest.length % 2 == 1) "0$rest" else rest)?.forEach { data.add(it) }
                }
            }
        }
        // Non-printable bytes become separators.
        val text = data.map { if (it in 32 until 127) it.toChar() else '\u0000' }.joinToString("")
        // Pieces shorter than three characters after trimming are dropped, so "X" above is
        // discarded.
        val parts = text.split('\u0000').map { it.trim() }.filter { it.length >= 3 }
        addLog("mode 09 %02X → %s".format(pid, parts.joinToString(" | ").ifEmpty { "nothing" }))
        return parts
    }

    /** Mode 01 for up to six PIDs at once; CAN only. */
    suspend fun mode01Multi(pids: List<Int>): Map<Int, IntArray>? {
        // Null without sending when not on CAN, when combined reads are disabled, or for fewer
        // than two PIDs; only the first six are requested.
        if (!isCan || !multiPid || pids.size < 2) return null
        val req = pids.take(6)
        val cmd = "01" + req.joinToString("") { "".format(it) }
        // Not wrapped in try, so a timeout propagates and is not counted as a failure.
        val resp = raw(cmd, 3000, expectData = true)
        // Join the first response without spaces; a second response ends it.
        val hex = StringBuilder()
        var seen = false
        for (line in resp) {
            val m = Regex("").find(line)
            if (m != null) {
                // A second first frame means another ECU's reply, so collection stops there.
                if (m.groupValues[1] == "0") { if (seen) break; seen = true
                    hex.append(m.groupValues[2].replace(" ", "")) } else
                    hex.append(m.groupValues[2].replace(" ", ""))
            } else {
                val c = line.replace(" ", "")
                if (c.length > 3 && c.startsWith("41")) {
                    // An unframed 41 line is a whole reply; a second one also stops collection.
                    if (seen) break; seen = true; hex.append(c)
                }
            }
        }
        val hx = hex.toString()
        val b = hexBytes(if (hx.length % 2 == 1) "0$hx" else hx)
        // 41 = mode echo, then PID+data, repeated as long as we know the PID's length.
        val out = mutableMapOf<Int, IntArray>()
        // E.g. 41 0C 1A F8 0D 32 with lengths 2 and 1 gives 0x0C → [1A, F8] and 0x0D → [32].
        if (b != null && b.isNotEmpty() && b[0] == 0x41) {
            var i = 1
            while (i < b.size) {
                // Parsing stops at a PID of unknown length, a PID that was not requested, or data
                // cut short.
                val n = Pids.dataLen(b[i]) ?: break   // unknown PID length
                if (b[i] !in req) break
                if (i + 1 + n > b.size) break
                out[b[i]] = b.copyOfRange(i + 1, i + 1 + n)
                i += 1 + n
            }
        }
        // Failures count only when nothing parsed.
        if (out.isEmpty()) {
            // Disable only after two failures in a row.
            if (++multiFails >= 2) multiPid = false
            return null
        }
        multiFails = 0
        return out
    }

    companion object {
        private val framePrefix = Regex("")

        /**
         * Splits the first byte into a 2-bit index into a character table, a 2-bit digit and a
         * 4-bit digit, followed by the second byte; e.g. 0x01, 0x33 gives fields 0, 0, 1 and 0x33.
         */
        fun decodeDtc(a: Int, b: Int): String =
            "".format("".get((a shr 6) and 3), (a shr 4) and 3, a and 0xF, b)

        /**
         * Groups lines into frames, then decodes two-byte codes from frames that start with the
         * header, dropping all-zero pairs and duplicates while keeping first-seen order.
         */
        fun parseDtcs(lines: List<String>, prefByte: Int, isCan: Boolean): List<String> {
            val prefix = "".format(prefByte)
            val frames = mutableListOf<StringBuilder>()
            for (line in lines) {
                val m = framePrefix.find(line)
                if (m != null) {
                    val data = m.groupValues[2].replace(" ", "")
                    // A first group other than "0" continues the last frame; a "0", or no frame
                    // yet, starts a new one.
                    if (m.groupValues[1] != "0" && frames.isNotEmpty()) frames.last().append(data)
                    else frames.add(StringBuilder(data))
                    continue
                }
                val clean = line.replace(" ", "")
                if (clean.length > 3) {
                    // An unframed line longer than three characters starts a frame when it begins
                    // with the header and otherwise continues the last frame.
                    if (!clean.startsWith(prefix) && frames.isNotEmpty()) frames.last().append(clean)
                    else frames.add(StringBuilder(clean))
                }
            }
            val codes = linkedSetOf<String>()
            for (frame in frames) {
                val s = frame.toString()
                if (!s.startsWith(prefix)) continue
                // Skip the mode byte, and on CAN one more byte.
                var body = s.substring(2)
                // On CAN the byte after the header is skipped too; e.g. "430101 33" leaves "0133"
                // and decodes 0x01, 0x33.
                if (isCan && body.length >= 2) body = body.substring(2)
                var j = 0
                while (j + 4 <= body.length) {
                    val a = body.substring(j, j + 2).toIntOrNull(16)
                    val c = body.substring(j + 2, j + 4).toIntOrNull(16)
                    // Unparsable or all-zero pairs are skipped; a trailing fragment under four
                    // characters is ignored.
                    if (a != null && c != null && (a != 0 || c != 0)) codes.add(decodeDtc(a, c))
                    j += 4
                }
            }
            return codes.toList()
        }

        /**
         * Finds 4100 in each line and reads the sender address from where it sits: at position 5 a
         * three-character CAN header, at 10 an eight-character header, and on non-CAN the two
         * characters at positions 4–5.
         */
        fun parseEcus(lines: List<String>, isCan: Boolean): List<Ecu> {
            val ecus = LinkedHashMap<String, Ecu>()
            for (line in lines) {
                val s = line.replace(" ", "").uppercase()
                val at = s.indexOf("4100")
                if (at < 0) continue
                val addr: String
                val id: Int
                if (isCan) {
                    when (at) {
                        5 -> {
                            addr = s.substring(0, 3)
                            // E.g. header 7E8 gives id 0 (engine) and 7E9 gives id 1 (gearbox).
                            id = (addr.toIntOrNull(16) ?: continue) - 0x7E8
                        }
                        10 -> {
                            addr = s.substring(0, 8)
                            id = s.substring(6, 8).toIntOrNull(16) ?: continue
                        }
                        else -> continue
                    }
                } else {
                    // A 4100 found before position 6 leaves no address field, so the line is
                    // skipped.
                    if (at < 6) continue
                    id = s.substring(4, 6).toIntOrNull(16) ?: continue
                    addr = s.substring(4, 6)
                }
                // Short CAN headers use the offset from 0x7E8; every other address type uses the
                // id ranges below.
                val kind = if (isCan && addr.length == 3) {
                    when (id) {
                        0 -> "engine"
                        1 -> "gearbox"
                        else -> "other"
                    }
                } else when (id) {
                    in 0x10..0x17 -> "engine"
                    in 0x18..0x1F -> "gearbox"
                    in 0x28..0x2F -> "abs"
                    else -> "other"
                }
                // Count the supported-PID bits that follow "4100".
                val bits = s.substring(at + 4).take(8)
                // E.g. BE3FA813 has 18 set bits; fewer than eight characters gives 0.
                val pids = if (bits.length == 8) (bits.toLongOrNull(16) ?: 0L).countOneBits() else 0
                val known = ecus[addr]
                // For a repeated address the entry with more PIDs wins; on a tie the first one
                // stays.
                if (known != null && pids <= known.pids) continue
                ecus[addr] = Ecu(addr, kind, pids)
            }
            return ecus.values.toList()
        }
    }

}
