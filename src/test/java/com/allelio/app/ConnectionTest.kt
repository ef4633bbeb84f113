package com.allelio.app

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.allelio.app.obd.TransportKt.SPP_UUID
import com.allelio.stubs.Elm327Adapter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Connecting from the connect screen over each transport to its stand-in: the Wi-Fi adapter
 * stand-in directly, and behind Robolectric's Bluetooth socket and GATT shadows. The session's
 * states are traced as conn/initStep/stage, what the status line shows: connecting, starting the
 * adapter, the protocol tried, then the stage.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = Elm327Adapter.start(0)
    private val bt = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val obd = device("00:11:22:33:44:55", "OBDII")
    private val ble = device("00:11:22:33:44:66", "IOS-Vlink")
    private val tcp = mutableListOf<Socket>()

    init {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(bt).setEnabled(true)
        shadowOf(bt).setBondedDevices(setOf(obd, device("00:11:22:33:44:77", "Headset")))
        shadowOf(bt.bluetoothLeScanner).addScanResult(ScanResult(ble, null, -70, 0))
    }

    /**
     * An adapter saved by an earlier session, for the tests named so. The view model factory's
     * singleton keeps the first test's Application; it is dropped so each test's model gets its own.
     */
    @get:Rule(order = 0) val saved = object : TestWatcher() {
        override fun starting(d: Description) {
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            if (d.methodName == "quickConnect" || d.methodName == "autoConnect") Storage.save(app, AppData(Settings(
                autoConnect = d.methodName == "autoConnect", lastKind = "WIFI", lastAddress = "127.0.0.1:${adapter.port()}", lastName = "Dongle")))
        }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private lateinit var vm: ObdViewModel
    private val trace = CopyOnWriteArrayList<String>()
    private lateinit var watch: ObserverHandle

    @Before fun start() {
        vm = ViewModelProvider(rule.activity)[ObdViewModel::class.java]
        watch = Snapshot.registerGlobalWriteObserver {
            val s = "${vm.conn}/${vm.initStep}/${vm.stage}"
            if (trace.lastOrNull() != s) trace += s
        }
    }

    @After fun stop() { watch.dispose(); adapter.close(); tcp.forEach { it.close() } }

    private fun device(address: String, name: String) = bt.getRemoteDevice(address).also { shadowOf(it).setName(name) }
    private fun s(id: Int) = app.getString(id)
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y
    private fun stand() = Socket("127.0.0.1", adapter.port()).also { tcp += it }

    /** Waits in real time while the main looper's clock runs on, for the delays posted to it. */
    private fun waitUntil(done: () -> Boolean) =
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }
    private fun waitFor(text: String) = waitUntil { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for the session to fail, then checks its trace from CONNECTING and its end on screen. */
    private fun session(vararg states: String, error: String = s(R.string.err_connect) + "\n(No group 2)") {
        waitUntil { vm.conn == ConnState.FAILED && vm.transport == null }
        val from = trace.toList().let { it.subList(it.lastIndexOf("CONNECTING//"), it.size) }
        assertEquals(states.toList(), from)
        assertEquals(error, vm.connError)
        // The connect screen shows the whole error, the quick bar its first line.
        assertTrue(rule.onAllNodesWithText(error.lines()[0], substring = true).fetchSemanticsNodes().isNotEmpty())
    }

    /** An adapter session: init finds protocol 0, sensors and VIN are asked; reading codes ends at Elm327's blanked frame pattern. */
    private val adapterSession = arrayOf("CONNECTING//", "INIT//", "INIT/0/", "INIT/0/${s(R.string.stg_sensors)}",
        "INIT/0/${s(R.string.stg_vin)}", "INIT/0/${s(R.string.stg_codes)}", "FAILED/0/${s(R.string.stg_codes)}")

    @Test fun wifi() {
        click("Wi-Fi")
        rule.onNodeWithText(s(R.string.ip_address)).performClick()
        rule.onNode(hasText(s(R.string.ip_address)) and hasSetTextAction()).performTextReplacement("127.0.0.1")
        rule.onNode(hasText(s(R.string.port)) and hasSetTextAction()).performTextReplacement("${adapter.port()}")
        click(s(R.string.save))
        click(s(R.string.connect))
        session(*adapterSession)
        rule.onNodeWithText(s(R.string.st_failed)).assertExists()
        assertEquals(listOf("WIFI", "127.0.0.1:${adapter.port()}"), listOf(vm.settings.lastKind, vm.settings.lastAddress))
        // The log names the failure; share sends it as text.
        click(s(R.string.conn_log))
        rule.onNodeWithText("IndexOutOfBoundsException: No group 2", substring = true).assertExists()
        click(s(R.string.share))
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(vm.connLog(), send.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(vm.connLog().startsWith(PlatformKt.platformInfo()))
    }

    @Test fun bluetooth() {
        // Found by discovery beside the bonded ones and the BLE scan's; likely adapters first, then bonded, then signal.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:88", "Vgate"))
            .putExtra(BluetoothDevice.EXTRA_RSSI, (-40).toShort()))
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:99", "Phone")))
        waitFor("Vgate")
        assertTrue(top("OBDII") < top("Vgate") && top("Vgate") < top("IOS-Vlink"))
        assertTrue(rule.onAllNodesWithText("Headset").fetchSemanticsNodes().isEmpty())
        click(s(R.string.other_devices))
        assertTrue(top("Headset") < top("Phone"))
        // The device behind the RFCOMM socket is the adapter stand-in.
        val socket = shadowOf(obd.createRfcommSocketToServiceRecord(SPP_UUID))
        val link = stand()
        thread(isDaemon = true) { runCatching { link.getInputStream().copyTo(socket.inputStreamFeeder, 64) } }
        thread(isDaemon = true) { runCatching { socket.outputStreamSink.copyTo(link.getOutputStream(), 64) } }
        click("OBDII")
        session(*adapterSession)
        assertEquals(listOf("BT", obd.address, "OBDII"), listOf(vm.settings.lastKind, vm.settings.lastAddress, vm.settings.lastName))
    }

    @Test fun ble() {
        // A serial service as BLE adapters have it; writes go to the adapter stand-in, its answers come back as notifications.
        shadowOf(ble).setGattConnectionInterceptor { gatt ->
            val g = shadowOf(gatt)
            val service = BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
            val notify = BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
            notify.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
            service.addCharacteristic(notify)
            service.addCharacteristic(BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
            g.addDiscoverableService(service)
            val cb = g.gattCallback
            val link = stand()
            thread(isDaemon = true) {
                val b = ByteArray(64)
                while (true) { val n = runCatching { link.getInputStream().read(b) }.getOrDefault(-1); if (n < 0) break; cb.onCharacteristicChanged(gatt, notify, b.copyOf(n)) }
            }
            g.setGattCallback(object : BluetoothGattCallback() {
                override fun onConnectionStateChange(x: BluetoothGatt, st: Int, n: Int) = cb.onConnectionStateChange(x, st, n)
                override fun onServicesDiscovered(x: BluetoothGatt, st: Int) = cb.onServicesDiscovered(x, st)
                override fun onDescriptorWrite(x: BluetoothGatt, d: BluetoothGattDescriptor, st: Int) = cb.onDescriptorWrite(x, d, st)
                override fun onCharacteristicWrite(x: BluetoothGatt, c: BluetoothGattCharacteristic, st: Int) {
                    link.getOutputStream().write(c.value)
                    cb.onCharacteristicWrite(x, c, st)
                }
            })
            g.notifyConnection(ble.address)
        }
        click("IOS-Vlink")
        session(*adapterSession)
        assertEquals(listOf("BLE", ble.address), listOf(vm.settings.lastKind, vm.settings.lastAddress))
    }

    @Test fun demo() {
        click(s(R.string.demo_mode))
        // No blanked answer is 41 00: every protocol is tried in turn.
        session("CONNECTING//", "INIT//", *"0 6 7 8 9 5 4 3 1 2".split(" ").map { "INIT/$it/" }.toTypedArray(), "INIT//", "FAILED//",
            error = s(R.string.err_ecu))
        assertEquals("", vm.settings.lastAddress)
    }

    @Test fun cancel() {
        // An adapter that never answers keeps the session starting.
        ServerSocket(0, 5, InetAddress.getLoopbackAddress()).use { silent ->
            vm.updateSettings { it.copy(wifiHost = "127.0.0.1", wifiPort = silent.localPort) }
            click("Wi-Fi")
            click(s(R.string.connect))
            waitFor(s(R.string.st_init))
            click(s(R.string.cancel))
            waitUntil { vm.transport == null }
            rule.onNodeWithText(s(R.string.st_idle)).assertExists()
            // The same from the quick bar while the screen is left.
            click(s(R.string.connect))
            waitFor(s(R.string.st_init))
            click(s(R.string.without_connection))
            click(s(R.string.connecting_short))
            waitUntil { vm.transport == null }
            rule.onNode(hasText(s(R.string.connect)) and hasClickAction()).assertExists()
            assertEquals(listOf(ConnState.IDLE, ""), listOf(vm.conn, vm.connError))
            assertFalse(trace.any { it.startsWith("FAILED") })
        }
    }

    @Test fun quickConnect() {
        rule.onNodeWithText(s(R.string.last_adapter)).assertExists()
        assertEquals(ConnState.IDLE, vm.conn)
        click("Dongle")
        session(*adapterSession)
        // Retry and scan on the quick bar connect to the saved adapter again.
        click(s(R.string.without_connection))
        click(s(R.string.retry))
        session(*adapterSession)
        click(s(R.string.scan))
        session(*adapterSession)
        assertEquals(2, rule.onAllNodesWithText(s(R.string.tab_errors)).fetchSemanticsNodes().size)
        assertEquals(3, trace.count { it == "CONNECTING//" })
        // The error line opens the connect screen; forgetting the adapter leaves the scan button nothing to connect to.
        click(s(R.string.err_connect))
        rule.onNodeWithText(s(R.string.st_idle)).assertExists()
        click(s(R.string.forget_adapter))
        waitUntil { !vm.canQuickConnect }
        rule.onNodeWithText(s(R.string.last_adapter)).assertDoesNotExist()
        click(s(R.string.without_connection))
        click(s(R.string.scan))
        rule.onNodeWithText(s(R.string.st_idle)).assertExists()
        assertEquals(3, trace.count { it == "CONNECTING//" })
    }

    @Test fun autoConnect() {
        // Launching with a saved adapter connects to it by itself.
        assertEquals("127.0.0.1:${adapter.port()}", vm.connDevice?.address)
        waitUntil { vm.conn == ConnState.FAILED }
        assertEquals(s(R.string.stg_codes), vm.stage)
        rule.onNodeWithText(s(R.string.err_connect) + "\n(No group 2)").assertExists()
    }
}
