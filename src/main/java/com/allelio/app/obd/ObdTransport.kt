/*
 * Abstract link that opens, trades command strings for reply strings within a timeout, and closes.
 */
package com.allelio.app.obd

import java.io.IOException

interface ObdTransport {
    fun close()

    suspend fun exchange(command: String, timeoutMs: Long): String

    @Throws(IOException::class)
    suspend fun open()
}
