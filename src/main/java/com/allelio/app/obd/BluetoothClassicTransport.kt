/*
 * Opens a Bluetooth Classic RFCOMM connection to one device address and hands its streams to the
 * inherited `input` and `output` fields of StreamTransport. The three socket variants are tried in
 * turn on the IO dispatcher, and the first to connect becomes `socket`, which `close` later
 * releases.
 */
package com.allelio.app.obd

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import com.allelio.app.obd.TransportKt.SPP_UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

@SuppressLint("MissingPermission")
class BluetoothClassicTransport(
    private val context: Context,
    private val address: String,
) : StreamTransport() {

    private var socket: BluetoothSocket? = null

    override suspend fun open() = withContext(Dispatchers.IO) {
        val btManager = context.getSystemService(BluetoothManager::class.java)
        val adapter: BluetoothAdapter = btManager?.adapter ?: throw IOException("no bluetooth")
        val device = adapter.getRemoteDevice(address)
        // Discovery is stopped before connecting, and a SecurityException from that call is
        // ignored so the connect attempts still run.
        try { adapter.cancelDiscovery() } catch (_: SecurityException) { }
        var lastError: Throwable? = null
        // Tried in order: secure SPP, insecure SPP, raw RFCOMM channel 1.
        val attempts: List<() -> BluetoothSocket> = listOf(
            { device.createRfcommSocketToServiceRecord(SPP_UUID) },
            { device.createInsecureRfcommSocketToServiceRecord(SPP_UUID) },
            { // hidden API: plain RFCOMM channel 1 without SDP lookup
              device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                .invoke(device, 1) as BluetoothSocket },
        )
        // A failed attempt closes its half-made socket and keeps its error; the first success
        // stores the socket and its streams and returns at once.
        for (make in attempts) {
            var s: BluetoothSocket? = null
            try {
                s = make()
                s.connect()
                socket = s
                input = s.inputStream
                output = s.outputStream
                return@withContext
            } catch (t: Exception) {
                lastError = t
                try { s?.close() } catch (_: Exception) { }
            }
        }
        // Reached only when all three attempts fail, with the last error kept as the cause.
        throw IOException(lastError?.message ?: "connect failed", lastError)
    }

    override fun close() {
        // Close errors are swallowed and `socket` is cleared, so calling close twice or before
        // open does nothing more.
        try { socket?.close() } catch (_: Exception) { }
        socket = null
    }
}
