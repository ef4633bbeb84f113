/*
 * Turns a BLE GATT link to one device address into a command/reply channel by pairing a
 * characteristic that notifies or indicates with one that can be written. open must run before
 * anything else. It connects, discovers services, chooses the two characteristics and enables the
 * client configuration descriptor, waiting at each step on a CompletableDeferred that a GATT
 * callback completes. exchange clears a shared StringBuilder, sends the command through writeBytes
 * in 20-byte chunks, then polls that buffer for a '>' that onBytes appends from notifications.
 * close releases the GATT handle.
 */
package com.allelio.app.obd

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.io.IOException
import java.util.UUID

/**
 * BLE serial transport for ELM327 dongles that ship as a Bluetooth LE module
 * rather than classic SPP: the same AT commands are written to a writable
 * characteristic and the replies arrive as GATT notifications or indications
 * under a vendor serial-over-GATT service.
 *
 * This class only owns the BLE link.
 */
class BleTransport(private val context: Context, private val address: String) : ObdTransport {

    /**
     * Stays null until open succeeds and again after close; writeBytes throws IOException while it
     * or writeChar is null.
     */
    private var gatt: BluetoothGatt? = null
    private var writeChar: BluetoothGattCharacteristic? = null
    /**
     * Written by onBytes on the callback thread and read by exchange in a coroutine, so every
     * access goes through lock.
     */
    private val buffer = StringBuilder()
    private val lock = Any()

    /**
     * Each pending GATT step has its own deferred, replaced right before that step starts. A
     * disconnect completes all of them with false, so a waiter fails at once instead of running
     * into its timeout.
     */
    private var connected: CompletableDeferred<Boolean>? = null
    private var discovered: CompletableDeferred<Boolean>? = null
    private var descWritten: CompletableDeferred<Boolean>? = null
    private var written: CompletableDeferred<Boolean>? = null

    private val cccd = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    @SuppressLint("MissingPermission")
    override suspend fun open() {
        val mgr = context.getSystemService(BluetoothManager::class.java)
        val adapter = mgr?.adapter ?: throw IOException("no bluetooth")
        val device = adapter.getRemoteDevice(address)

        // Created before connectGatt so that a quick state callback already finds a deferred to
        // complete.
        connected = CompletableDeferred()
        gatt = withContext(Dispatchers.Main) {
            device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
        } ?: throw IOException("gatt")
        // A false result only comes from a disconnect callback; if no callback arrives,
        // withTimeout throws TimeoutCancellationException after 12 seconds.
        if (!withTimeout(12_000) { connected!!.await() })
            throw IOException("BLE connect failed")
        delay(300)

        discovered = CompletableDeferred()
        gatt!!.discoverServices()
        if (!withTimeout(10_000) { discovered!!.await() })
            throw IOException("BLE services")

        // Order sets priority: a service whose UUID contains "ffe0" ranks 1, and an unmatched one
        // ranks 99, so it sorts last.
        val svcPrefs = listOf("fff0", "ffe0", "18f0", "e7810a71")

        // Skip generic access/attribute and device information (0x1800/0x1801/0x180A)
        // and try the known serial services first.
        val services = gatt!!.services
            .filter { !it.uuid.toString().substring(4, 8).let { s -> s == "1800" || s == "1801" || s == "180a" } }
            .sortedBy { rank(it.uuid.toString().lowercase(), svcPrefs) }
        // The first service in ranked order that has both a notify/indicate characteristic and a
        // writable one wins. One characteristic with both properties can fill both roles.
        var notify: BluetoothGattCharacteristic? = null
        var write: BluetoothGattCharacteristic? = null
        for (s in services) {
            val n = s.characteristics.firstOrNull {
                val p = it.properties
                (p and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 ||
                    p and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0)
            }
            val w = s.characteristics.firstOrNull {
                it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0 ||
                    it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0
            }
            if (n != null && w != null) { notify = n; write = w; break }
        }
        if (notify == null || write == null) throw IOException("BLE: no serial service")
        writeChar = write

        // This enables delivery on the local side only; the descriptor write below asks the remote
        // device to start sending.
        gatt!!.setCharacteristicNotification(notify, true)
        // When the notify characteristic has no client configuration descriptor, that write is
        // skipped and open still succeeds.
        notify.getDescriptor(cccd)?.let { d ->
            val v = if (notify.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0)
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            else BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            descWritten = CompletableDeferred()
            if (Build.VERSION.SDK_INT >= 33) gatt!!.writeDescriptor(d, v)
            else { @Suppress("DEPRECATION") run { d.value = v; gatt!!.writeDescriptor(d) } }
            // A failed or timed-out descriptor write is swallowed, so open returns without
            // confirming that notifications are on.
            try { withTimeout(4000) { descWritten!!.await() } } catch (_: Exception) {}
        }
    }

    // Position of the first known service the UUID matches, 99 when none does.
    private fun rank(u: String, pref: List<String>) = pref.indexOfFirst { u.contains("0000$it") || u.contains(it) }.let { if (it < 0) 99 else it }

    @SuppressLint("MissingPermission")
    override suspend fun exchange(cmd: String, timeoutMs: Long): String {
        // Dropping leftover text keeps an earlier prompt from being taken as this command's reply.
        synchronized(lock) { buffer.setLength(0) }
        writeBytes((cmd + "\r").toByteArray(Charsets.UTF_8))
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            synchronized(lock) {
                // The reply is everything before the first '>'. For buffer "41 0C 1A F8\r\r>", it
                // returns "41 0C 1A F8\r\r" and removes the prompt.
                val idx = buffer.indexOf(">")
                if (idx >= 0) {
                    val r = buffer.substring(0, idx)
                    buffer.delete(0, idx + 1)
                    return r
                }
            }
            // Polls every 5 ms against a wall-clock deadline and throws ObdTimeout if no prompt
            // arrives before it.
            delay(5)
        }
        throw ObdTimeout()
    }

    @SuppressLint("MissingPermission")
    private suspend fun writeBytes(data: ByteArray) {
        val g = gatt ?: throw IOException("not open")
        val w = writeChar ?: throw IOException("not open")
        // With-response writing is used whenever PROPERTY_WRITE is set, even if
        // write-without-response is also offered.
        val withResp = (w.properties and BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
        val type = if (withResp) BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        var i = 0
        while (i < data.size) {
            // A 45-byte payload goes out as bytes 0–19, 20–39 and 40–44, one write per chunk.
            val chunk = data.copyOfRange(i, minOf(data.size, i + 20))
            written = CompletableDeferred()
            if (Build.VERSION.SDK_INT >= 33) {
                g.writeCharacteristic(w, chunk, type)
            } else {
                @Suppress("DEPRECATION") run {
                    w.writeType = type
                    w.value = chunk
                    g.writeCharacteristic(w)
                }
            }
            // Waits up to 1.5 s for onCharacteristicWrite and ignores both a timeout and a failed
            // status. Writes without response are paced by a fixed 15 ms pause instead.
            if (withResp) { try { withTimeout(1500) { written!!.await() } } catch (_: Exception) {} }
            else delay(15)
            i += 20
        }
    }

    @SuppressLint("MissingPermission")
    override fun close() {
        // Each call has its own try, so an exception from disconnect does not stop close from
        // running. writeChar is left set.
        try { gatt?.disconnect() } catch (_: Exception) {}
        try { gatt?.close() } catch (_: Exception) {}
        gatt = null
    }

    // GATT callbacks arrive on a binder thread; CompletableDeferred is thread-safe.
    private val callback = object : BluetoothGattCallback() {
        // CompletableDeferred keeps only its first completion, so later state changes cannot
        // overwrite a result already delivered.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> connected?.complete(true)
                BluetoothProfile.STATE_DISCONNECTED -> {
                    connected?.complete(false)
                    discovered?.complete(false)
                    descWritten?.complete(false)
                    written?.complete(false)
                }
            }
        }
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            discovered?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }
        override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            descWritten?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            written?.complete(status == BluetoothGatt.GATT_SUCCESS)
        }
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) {
            onBytes(value)
        }
        // Older platforms call this overload without the value, so the bytes are read from the
        // characteristic itself.
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            onBytes(c.value)
        }
    }

    /**
     * Null arrays are ignored, and zero bytes are dropped. Every other byte maps to the char with
     * the same 0–255 code, with no multi-byte decoding.
     */
    private fun onBytes(b: ByteArray?) {
        if (b == null) return
        synchronized(lock) {
            for (x in b) {
                val ch = x.toInt() and 0xFF
                if (x != 0.toByte()) buffer.append(ch.toChar())
            }
        }
    }
}
