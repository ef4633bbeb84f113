/*
 * Collects Bluetooth devices from three sources: the adapter's bonded set, ACTION_FOUND broadcasts
 * from classic discovery, and BLE scan results. Each one goes through add(), which drops devices
 * with no name and passes the rest to onFound. The same device can be reported more than once,
 * since nothing here removes duplicates. start() and stop() share the receiverOn flag, so the
 * receiver is registered once and is unregistered only while it is registered.
 */
package com.allelio.app

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable

/**
 * Finds Bluetooth devices: bonded (paired) ones right away, plus anything else
 * nearby — BR/EDR via discovery (ACTION_FOUND) and BLE via a scan.
 * Reports each device found that has a name.
 */
class DeviceFinder(private val ctx: Context, private val onFound: (FoundDevice) -> Unit) {

    /**
     * Lets repeated start() calls skip registering the receiver a second time, and lets stop()
     * skip unregistering one that is not registered.
     */
    private var receiverOn = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) {
            if (i.action != BluetoothDevice.ACTION_FOUND) return
            // From API 34 the typed getParcelableExtra is used; older releases use the untyped
            // form with a safe cast, which gives null on a type mismatch.
            val d = if (android.os.Build.VERSION.SDK_INT >= 34) {
                i.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
            } else {
                @Suppress("DEPRECATION")
                i.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as? BluetoothDevice
            }
            // RSSI comes in as a short extra and falls back to 0 when it is absent.
            val rssi = i.getShortExtra(BluetoothDevice.EXTRA_RSSI, 0).toInt()
            d?.let { add(it, bonded = false, rssi = rssi) }
        }
    }

    private val bleCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            add(result.device, bonded = false, rssi = result.rssi, ble = true)
        }
    }

    private fun add(device: BluetoothDevice, bonded: Boolean, rssi: Int, ble: Boolean = false) {
        // Reading name or type can throw SecurityException without Bluetooth permission; a failed
        // name read becomes null, so that device is skipped.
        val name = try { device.name } catch (e: SecurityException) { null }
        if (name.isNullOrBlank()) return
        val type = try { device.type } catch (e: SecurityException) { BluetoothDevice.DEVICE_TYPE_UNKNOWN }
        // Scan results are always BLE; other devices count as BLE only if their type is LE, so
        // dual-mode and unknown types map to BT.
        val kind = if (ble || type == BluetoothDevice.DEVICE_TYPE_LE) DevKind.BLE else DevKind.BT
        onFound(FoundDevice(name, device.address, kind, bonded, rssi))
    }

    private fun adapter(): android.bluetooth.BluetoothAdapter? =
        ctx.getSystemService(BluetoothManager::class.java)?.adapter

    fun enabled(): Boolean = adapter()?.isEnabled == true
    fun present(): Boolean = adapter() != null

    @SuppressLint("MissingPermission")
    fun start() {
        val a = adapter() ?: return
        // 1. Already-paired devices — shown immediately, no waiting.
        try { a.bondedDevices?.forEach { add(it, bonded = true, rssi = 0) } } catch (e: SecurityException) {}
        // 2. Discover nearby BR/EDR devices.
        try {
            if (!receiverOn) {
                val f = IntentFilter(BluetoothDevice.ACTION_FOUND)
                // From API 33 registration needs an export flag, and EXPORTED lets the system's
                // discovery broadcast reach this receiver.
                if (android.os.Build.VERSION.SDK_INT >= 33)
                    ctx.registerReceiver(receiver, f, Context.RECEIVER_EXPORTED)
                else
                    @Suppress("UnspecifiedRegisterReceiverFlag") ctx.registerReceiver(receiver, f)
                receiverOn = true
            }
            a.startDiscovery()
        } catch (e: SecurityException) {}
        // 3. Scan for nearby BLE devices too.
        try { a.bluetoothLeScanner?.startScan(bleCallback) } catch (e: Exception) {}
    }

    @SuppressLint("MissingPermission")
    fun stop() {
        val a = adapter()
        // Each teardown step is caught on its own, so one failure does not stop the rest.
        try { a?.cancelDiscovery() } catch (e: Exception) {}
        try { a?.bluetoothLeScanner?.stopScan(bleCallback) } catch (e: Exception) {}
        if (receiverOn) {
            try { ctx.unregisterReceiver(receiver) } catch (e: Exception) {}
            // Cleared so the next start() registers the receiver again.
            receiverOn = false
        }
    }
}
