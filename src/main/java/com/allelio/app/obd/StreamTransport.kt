package com.allelio.app.obd

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Base para transportes sobre un stream de bytes: implementa `exchange`
 * (envía el comando terminado en CR y lee hasta el prompt '>' del ELM327).
 */
abstract class StreamTransport : ObdTransport {
    var input: InputStream? = null
    var output: OutputStream? = null

    override suspend fun exchange(cmd: String, timeoutMs: Long): String = withContext(Dispatchers.IO) {
        val inp = input ?: throw IOException("not open")
        val out = output ?: throw IOException("not open")
        // Leftover bytes are discarded so that a late reply to an earlier command is not read as
        // this one's.
        while (inp.available() > 0) inp.read()               // drenar residuos
        out.write((cmd + "\r").toByteArray(Charsets.US_ASCII))
        out.flush()
        val sb = StringBuilder()
        val deadline = System.currentTimeMillis() + timeoutMs
        // The timeout covers the whole reply, not each byte.
        while (System.currentTimeMillis() < deadline) {
            if (inp.available() > 0) {
                val c = inp.read()
                if (c < 0) throw IOException("closed")
                val ch = c.toChar()
                // The prompt ends the reply and is not included in the returned text.
                if (ch == '>') return@withContext sb.toString()
                // NUL bytes are dropped from the reply.
                if (c != 0) sb.append(ch)
            } else delay(4)
        }
        throw ObdTimeout()
    }
}
