/*
 * Answers ObdTransport calls with simulated replies. exchange normalizes each command and sends it
 * through an ordered when, whose branches return fixed text, stateful text or values computed from
 * the elapsed time t. From t a speed profile is built, and rpm, load and the PID values are
 * derived from that speed. Two flags persist across calls, headers and cleared, and specific
 * commands set them to change later answers. Replies longer than one frame are split into numbered
 * lines of 6 bytes and then 7 bytes.
 */
package com.allelio.app.obd

import java.util.Locale
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * A simulated vehicle for demo mode. Live values follow a repeating 70 s
 * drive cycle; clearing codes changes the fault-related answers.
 */
class DemoTransport : ObdTransport {

    /**
     * This is the time origin for t, so the drive cycle starts at phase 0 when the instance is
     * constructed.
     */
    private val start = System.currentTimeMillis()
    /**
     * Once set, cleared stays true for the life of the instance, because no branch resets it.
     */
    private var cleared = false
    private var headers = false
    private val supported: Set<Int> = setOf()

    /**
     * Only waits 900 ms to mimic connecting, so callers still see a realistic delay.
     */
    override suspend fun open() = delay(900)

    override suspend fun exchange(cmd: String, timeoutMs: Long): String {
        // Commands that match the prefix answer in 15 ms and all others in 35 ms.
        delay(if (cmd.startsWith("")) 15 else 35)  // simulated response latency
        // Case and spaces are removed, so every branch below compares against one canonical form
        // of the command.
        val c = cmd.uppercase(Locale.ROOT).replace(" ", "")
        // Branches are tested in order and the first match wins, so a guarded branch such as the
        // one that checks headers must stay above any unconditional branch for the same command.
        return when {
            c == "" || c == "" -> ""

            // higher reading while the engine runs
            c == "" -> "".format(Locale.US, if (rpm() > 500) Random.nextDouble(-0.1, 0.1) + 14.2 else 12.5)
            c == "" -> ""
            c == "" -> ""
            // Sets headers, which changes the answer of the headers-guarded branch below until the
            // next branch clears the flag.
            c == "" -> { headers = true; "" }
            c == "" -> { headers = false; "" }
            c.startsWith("") -> ""

            c == "" && headers -> "" + pidValue(0) + ""
            c == "" -> if (cleared) "" else "".replace(" ", "")
            c == "" -> if (cleared) "" else ""
            c == "" -> ""
            // Sets cleared, which changes the fault-related answers here and in pidValue and
            // demoTests.
            c == "" -> { cleared = true; "" }
            c == "" -> vinFrames()
            c == "" -> textFrames(0x04, "")
            c == "" -> textFrames(0x0A, "")
            // The last two characters are parsed as a hex monitor ID, so a non-hex suffix throws
            // NumberFormatException.
            c.length == 4 && c.startsWith("") -> mode06(c.substring(2).toInt(16))
            c == "" -> if (cleared) "" else ""

            // Each known PID gets a fixed byte payload, and an unknown PID falls through the elvis
            // to the fallback reply.
            c.length == 6 && c.startsWith("") -> {
                val pid = c.substring(2, 4).toInt(16)
                when (pid) {
                    0x0B -> hex(0x24)
                    0x0C -> hex(0x0B, 0xB8)
                    0x0D -> hex(0x00)
                    0x11 -> hex(0x0C)
                    0x04 -> hex(0x3C)
                    0x05 -> hex(0x7A)
                    0x06 -> hex(0x8C)
                    0x07 -> hex(0x8A)
                    else -> null
                }?.let { "".format(pid, it) } ?: ""
            }

            // An even length from 6 to 14 carries two to six two-digit PIDs after the prefix.
            c.length in 6..14 && c.length % 2 == 0 && c.startsWith("") -> multi(c)
            c.length == 4 && c.startsWith("") -> {
                val pid = c.substring(2).toInt(16)
                // PID 0 is always answered, while any other PID needs membership in supported.
                if (pid == 0 || pid in supported) pidValue(pid)?.let { "".format(pid, it) } ?: ""
                else ""
            }
            else -> ""
        }
    }

    override fun close() {}

    // ---- the driving story ---------------------------------------------

    private val t get() = (System.currentTimeMillis() - start) / 1000.0

    /** Speed over a repeating 70 s loop: accelerate 14 s → cruise 28 s → slow down 12 s → stopped 16 s. */
    private fun speed(): Double {
        // ph is the position within the current 70 s loop.
        val ph = t % 70.0
        val v = when {
            // At ph = 7 the speed is 7 / 14 * 72 = 36 km/h.
            ph < 14 -> ph / 14.0 * 72.0                    // pull away
            ph < 42 -> 72.0 + 6.0 * sin(ph / 4.0)          // cruise
            ph < 54 -> 72.0 * (1.0 - (ph - 42.0) / 12.0)   // slow down to zero
            else -> 0.0
        }
        // Keeps the speed from going below zero.
        return v.coerceAtLeast(0.0)
    }

    /**
     * True during the first 14 s of each loop, which is the pull-away phase.
     */
    private fun accelerating(): Boolean = t % 70.0 < 14.0

    /**
     * Starts at 38 °C and rises 0.6 °C per second, then holds at 90 from about t = 87 s.
     */
    private fun coolant(): Double = min(90.0, 38.0 + t * 0.6)  // warms up over the drive

    private fun rpm(): Double {
        val v = speed()
        // Speed below 1 km/h counts as idle and gives 775 to 805 rpm.
        if (v < 1) return 790.0 + Random.nextDouble(-15.0, 15.0)  // idle hunts a little
        val gear = when {
            v < 18 -> 1; v < 32 -> 2; v < 48 -> 3; v < 62 -> 4; else -> 5
        }
        // Index 0 is unused because gear starts at 1.
        val ratio = doubleArrayOf(0.0, 120.0, 72.0, 50.0, 38.0, 31.0)[gear]  // rpm per km/h
        // At 40 km/h the car is in gear 3, so rpm is 40 * 50 * 0.95 = 1900, plus 250 while
        // accelerating.
        val base = v * ratio * 0.95
        return base + (if (accelerating()) 250 else 0) + Random.nextDouble(-20.0, 20.0)
    }

    // ---- PID bodies ------------------------------------------------------

    private fun mask(base: Int): String {
        // Four bytes hold 32 flags, where bit b marks PID base+b+1 and is filled MSB first.
        val m = IntArray(4)
        for (b in 0 until 32) {
            val pid = base + b + 1
            // For example, PID 0x0C with base 0 is b = 11, which sets 0x10 in m[1].
            if (pid in supported) m[b / 8] = m[b / 8] or (0x80 shr (b % 8))
        }
        return hex(*m)
    }

    private fun pidValue(pid: Int): String? {
        val rpm = rpm()
        val v = speed()
        val load = when {
            v < 1 -> 22.0
            accelerating() -> 68.0
            else -> 36.0
        }
        return when (pid) {
            0x00 -> mask(0x00)
            0x01 -> if (cleared) hex(0x00, 0x07, 0x65, 0x65)
            else hex(0x82, 0x07, 0x65, 0x04)
            // Converts load percent to a 0–255 byte, so 68 % becomes 173.
            0x04 -> hex((load * 2.55).roundToInt())
            // Adds a +40 offset, so 90 °C is sent as 130.
            0x05 -> hex((coolant() + 40).roundToInt())
            0x06 -> {
                // short-term trim wandering around zero
                val b1 = sin(t * 3) * 4 * 1.28 + 128
                // Varies between about 123 and 133 around the centre value of 128.
                hex(b1.roundToInt())
            }
            0x07 -> if (cleared) hex(0x81) else hex(0x8A)
            0x0B -> hex((if (v < 1) 32.0 else 12.0 + load * 0.9).roundToInt())
            // Sends rpm times 4 as two bytes, so 1900 rpm gives 7600, sent as 0x1D then 0xB0
            // because hex keeps only the low byte.
            0x0C -> { val w = (rpm * 4).roundToInt(); hex(w shr 8, w) }
            0x0D -> hex(v.roundToInt())
            // Adds 64 and doubles, so the idle value 8 gives 144.
            0x0E -> hex((((if (v < 1) 8.0 else sin(t) + 18.0) + 64) * 2).roundToInt())
            0x0F -> hex(64)
            0x10 -> {
                // At 1900 rpm and 68 % load the result is (1.9 * 0.68 * 9.5 + 1.2) * 100 = 1347.
                val w = ((rpm / 1000.0 * load / 100.0 * 9.5 + 1.2) * 100).roundToInt()
                hex(w shr 8, w)
            }
            0x11 -> hex(((if (v < 1) 4.0 else if (accelerating()) 38.0 else 15.0) * 2.55).roundToInt())
            0x14 -> {  // upstream sensor voltage swinging over time
                // The sine gives 10 to 170, so the coerceIn bounds never bind.
                val mv = ((sin(t * PI * 1.3) * 0.4 + 0.45) * 200).roundToInt().coerceIn(10, 190)
                hex(mv, 0xFF)
            }
            // nextInt excludes its upper bound, so the value ranges from 132 to 139.
            0x15 -> hex((Random.nextInt(-4, 4) + 136.0).roundToInt(), 0xFF)  // downstream quiet at 0.68 V
            // Seconds since start, sent as two bytes, wrap after 65535 because hex masks each
            // byte.
            0x1F -> { val w = t.roundToInt(); hex(w shr 8, w) }              // engine run time
            0x20, 0x40 -> mask(pid)
            0x21 -> if (cleared) hex(0, 0) else hex(0, 0x25)
            // Drops by one unit every 120 s and stops falling at 5 after 6840 s.
            0x2F -> hex((max(5.0, 62.0 - t / 120.0) * 2.55).roundToInt())
            0x31 -> {
                // Fixed until codes are cleared, then counts up with time.
                val dist = if (cleared) (t / 60.0).roundToInt() else 1240
                hex(dist shr 8, dist)
            }
            0x33 -> hex(100)                                       // baro
            // At a standstill the value is (0 + 460) * 10 = 4600.
            0x3C -> { val w = ((v * 3.0 + 420.0 + 40.0) * 10).roundToInt(); hex(w shr 8, w) }
            0x5C -> hex((min(96.0, t * 0.5 + 30.0) + 40).roundToInt())
            // Ranges from 14120 to 14199.
            0x42 -> { val w = Random.nextInt(-80, 80) + 14200; hex(w shr 8, w) }
            0x46 -> hex(49)
            else -> null
        }
    }

    // ---- Mode 06 ---------------------------------------------------------

    private fun demoTests(): Map<Int, List<IntArray>> {
        // These monitors map to one empty array each, so their reply adds no test bytes, and 0xA1
        // has no units at all.
        val fixed = mapOf(
            0x01 to listOf(intArrayOf()),
            0x21 to listOf(intArrayOf()),
            0x31 to listOf(intArrayOf()),
            0xA1 to listOf<IntArray>(),
        )
        // Monitor 0xA2 reports non-zero results until codes are cleared.
        val rangeTests = (0xA2..0xA5).associateWith { mid ->
            val miss = if (mid == 0xA2 && !cleared) 9 to 7 else 0 to 0
            // Each unit is nine ints: the monitor ID, a test ID, a unit byte, then three two-byte
            // values.
            listOf(
                intArrayOf(mid, 0x0B, 0x24, 0x00, miss.first, 0x00, 0x00, 0xFF, 0xFF),
                intArrayOf(mid, 0x0C, 0x24, 0x00, miss.second, 0x00, 0x00, 0xFF, 0xFF),
            )
        }
        // Keys of the two maps do not overlap, so the map + never overwrites an entry.
        return fixed + rangeTests
    }

    private fun mode06(mid: Int): String {
        // A MID that is a multiple of 0x20 is a support query, and bit n of its answer stands for
        // MID mid+n+1.
        if (mid % 0x20 == 0) {  // support query: bits for MIDs that have tests, plus the next range
            // For mid 0x00 the present list is 0x01 plus the next range 0x20, so the mask is 80 00
            // 00 01, and for 0xA0 the tests 0xA1–0xA5 give F8 00 00 00.
            val present = demoTests().keys.filter { it in mid + 1..mid + 0x20 } +
                (if (mid < 0xA0) listOf(mid + 0x20) else emptyList())
            val mask = IntArray(4)
            for (p in present) {
                val bit = p - mid - 1
                mask[bit / 8] = mask[bit / 8] or (0x80 shr (bit % 8))
            }
            return frames(intArrayOf(0x46, mid) + mask)
        }
        // An unknown MID gets the fallback reply, while 0xA1 returns a single byte, 0x46.
        val units = demoTests()[mid] ?: return ""
        // Before clearing, MID 0xA2 returns 1 + 18 = 19 bytes, which become three frames of 6, 7
        // and 6 bytes.
        return frames(intArrayOf(0x46) + units.flatMap { it.toList() }.toIntArray())
    }

    // ---- Multi-PID command ----------------------------------------------

    private fun multi(cmd: String): String {
        // The loop below only adds PIDs that are in supported and have a value.
        val sb = StringBuilder("")
        for (i in 2 until cmd.length step 2) {
            val pid = cmd.substring(i, i + 2).toInt(16)
            if (pid !in supported) continue
            pidValue(pid)?.let { sb.append("".format(pid)).append(it) }
        }
        val body = sb.toString()
        if (body.length == 2) return ""
        val units = body.length / 2
        // Seven bytes or fewer fit in one unframed line.
        if (units <= 7) return body + "\r"
        // longer answers are split into numbered frames, the last one padded
        val out = StringBuilder("".format(units))
        var seq = 0
        var i = 0
        while (i < body.length) {
            // Widths are counted in hex characters, so 12 means 6 bytes and 14 means 7.
            val width = if (seq == 0) 12 else 14
            // The last chunk is padded with '0', so a 10-byte body gives one chunk of 12
            // characters and one of 8 characters padded to 14.
            val chunk = body.substring(i, minOf(i + width, body.length)).padEnd(width, '0')
            out.append("${seq % 16}" + "").append(chunk).append("\r")
            seq++
            i += width
        }
        return out.toString()
    }

    // ---- multi-frame text -------------------------------------------------

    private fun textFrames(pid: Int, text: String): String {
        // The payload is three header bytes followed by the code of each character.
        val data = intArrayOf(0x49, pid, 0x01) + text.map { it.code }.toIntArray()
        val sb = StringBuilder("".format(data.size))
        var idx = 0
        var seq = 0
        while (idx < data.size) {
            // Uses the same split as frames, but always framed and without the sequence wrapping
            // mod 16.
            val cap = if (seq == 0) 6 else 7
            val chunk = data.copyOfRange(idx, (idx + cap).coerceAtMost(data.size))
            sb.append("$seq" + "").append(hex(*chunk)).append("\r")
            idx += cap; seq++
        }
        return sb.toString()
    }

    private fun vinFrames(): String {
        val vin = ""
        return textFrames(0x02, vin)
    }

    private fun frames(data: IntArray): String {
        // Seven bytes or fewer go out as one unframed line.
        if (data.size <= 7) return hex(*data) + "\r"
        val sb = StringBuilder("".format(data.size))
        var idx = 0
        var seq = 0
        while (idx < data.size) {
            val cap = if (seq == 0) 6 else 7
            val chunk = data.copyOfRange(idx, (idx + cap).coerceAtMost(data.size))
            // The sequence number wraps at 16.
            sb.append("${seq % 16}" + "").append(hex(*chunk)).append("\r")
            idx += cap; seq++
        }
        return sb.toString()
    }

    // ---- helpers -----------------------------------------------------------

    private fun hex(vararg bytes: Int): String =
        bytes.joinToString("") { "".format(it and 0xFF) }
}
