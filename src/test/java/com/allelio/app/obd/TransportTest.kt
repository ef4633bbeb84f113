/*
 * Tests WifiTransport against a loopback ServerSocket whose daemon thread plays the adapter. The
 * thread reads each command up to its CR, records it in received, and writes back the next canned
 * reply. The test checks that exchange fails before open(), that a reply is cut at the ">" prompt
 * with NUL bytes dropped, and that a reply without a prompt raises ObdTimeout near its timeout. It
 * also checks that both commands arrive CR-terminated and in order.
 */
package com.allelio.app.obd

import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Stream framing of the Wi-Fi transport against a local socket on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class TransportTest {
    /**
     * Port 0 lets the system choose a free port, which the transport later reads as localPort.
     */
    private val server = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))
    private val received = StringBuilder()

    /** Answers each CR-terminated command with the next of [replies]. */
    private fun serve(vararg replies: String) = thread(isDaemon = true) {
        server.accept().use { s ->
            for (r in replies) {
                val cmd = StringBuilder()
                // Reads one byte at a time so the recorded command keeps its CR; end of stream
                // before a CR ends the thread without replying.
                while (true) { val c = s.getInputStream().read(); if (c < 0) return@thread; cmd.append(c.toChar()); if (c == '\r'.code) break }
                synchronized(received) { received.append(cmd) }
                s.getOutputStream().write(r.toByteArray(Charsets.US_ASCII)); s.getOutputStream().flush()
            }
            // Holds the connection open for 3 s after the last reply, well past the 300 ms timeout
            // below, so the second exchange can only end by timing out.
            Thread.sleep(3000)
        }
    }

    @After fun close() = server.close()

    @Test fun replyUpToPromptAndTimeout() = runBlocking {
        serve("41 0C\u0000 1A F8\r\r>", "SEARCHING...")
        val t = WifiTransport(RuntimeEnvironment.getApplication(), "127.0.0.1", server.localPort)
        assertEquals("not open", assertThrows(java.io.IOException::class.java) { runBlocking { t.exchange("ATZ", 100) } }.message)
        t.open()
        // the reply ends at the prompt, NUL bytes are dropped
        assertEquals("41 0C 1A F8\r\r", t.exchange("010C", 2000))
        // no prompt within the timeout
        val start = System.currentTimeMillis()
        assertThrows(ObdTimeout::class.java) { runBlocking { t.exchange("0100", 300) } }
        // The 2000 ms bound shows the exchange gave up near its 300 ms timeout instead of waiting
        // out the server's 3 s sleep.
        assertTrue(System.currentTimeMillis() - start < 2000)
        // received is read under the same lock the server thread holds while appending.
        assertEquals("010C\r0100\r", synchronized(received) { received.toString() })
        t.close()
    }
}
