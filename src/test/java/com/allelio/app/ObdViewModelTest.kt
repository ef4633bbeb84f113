/*
 * Drives ObdViewModel under Robolectric the way the app uses it: settings and cars saved and read
 * back by a second model, a car's service items, connection sessions with the demo device and a
 * local adapter server, and saving a CSV file to Downloads and opening it. Every model is built
 * through model(), which records it so end() can disconnect each one. fresh() deletes data.json
 * before each test, so no test reads another test's saved state. settle waits for background
 * connection work by advancing the main looper's simulated clock while it polls a condition.
 */
package com.allelio.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.allelio.stubs.Elm327Adapter
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The view model as the app joins it: stored data, cars and service, connecting, files. */
@RunWith(RobolectricTestRunner::class)
class ObdViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds every model built by model() so end() can disconnect each one and stop connection work
     * that would otherwise outlive the test.
     */
    private val models = mutableListOf<ObdViewModel>()

    private fun model() = ObdViewModel(app).also { models += it }

    /** Runs the main looper (simulated time) and waits for background work until [done]. */
    private fun settle(done: () -> Boolean) {
        // The deadline is 20 s of wall-clock time, so a condition that never comes true fails the
        // test through assertTrue instead of hanging it.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Each round moves the main looper's simulated time on by 100 ms so posted delays and
            // main-thread coroutines run. The 10 ms real sleep then gives background threads time
            // to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    @Before fun fresh() { File(app.filesDir, "data.json").delete() }

    @After fun end() = models.forEach { it.disconnect() }

    @Test fun settingsAndDataPersist() {
        val vm = model()
        vm.updateSettings { it.copy(miles = true) }
        vm.addCar("Golf")
        // The test polls a fresh load from storage until the car shows up, and only then builds
        // the second model.
        settle { Storage.load(app).cars.isNotEmpty() }
        val again = model()
        // The second model starts with nothing from the first, so these values can only come from
        // what it loaded.
        assertTrue(again.settings.miles)
        assertEquals("Golf", again.activeCar?.name)
    }

    @Test fun carsAndService() {
        val vm = model()
        vm.addCar("A")
        vm.addCar("B")
        val (a, b) = vm.data.cars
        assertEquals(a.id, vm.settings.activeCarId)   // the first car added becomes active
        vm.selectCar(b.id)
        // A car whose odometer was never set reports null.
        assertNull(vm.odometer(vm.activeCar!!))
        vm.setOdometer(1000)
        val car = vm.activeCar!!
        assertEquals(1000, vm.odometer(car))
        val oil = vm.services(car).first { it.kind == "oil" }
        // Before serviceDone, the oil item's lastKm is -1.
        assertEquals(-1, oil.lastKm)
        vm.serviceDone(oil, car)
        // The oil item is fetched again after serviceDone, so the interval change is applied to
        // the updated item. The result keeps lastKm 1000, the odometer at the time of serviceDone,
        // and gains 10000 km and 6 months.
        vm.serviceInterval(vm.services(car).first { it.kind == "oil" }, 10000, 6)
        val done = vm.services(car).first { it.kind == "oil" }
        assertEquals(listOf(1000, 10000, 6), listOf(done.lastKm, done.everyKm, done.everyMonths))
        assertEquals(8, vm.services(car).size)
        // renameCar trims the name: " Bee " is stored as "Bee".
        vm.renameCar(b.id, " Bee ")
        assertEquals("Bee", vm.activeCar?.name)
        // Deleting the active car B makes A active again. B's services are gone and A has none
        // stored, so the list is empty.
        vm.deleteCar(b.id)
        assertEquals(a.id, vm.settings.activeCarId)
        assertTrue(vm.data.services.isEmpty())
    }

    @Test fun demoEndsWhereTheBlanksTakeIt() {
        val vm = model()
        vm.connectTo(FoundDevice("Demo", "demo", DevKind.DEMO, false, 0))
        // The state is CONNECTING straight after the call, before any looper time has run.
        assertEquals(ConnState.CONNECTING, vm.conn)
        settle { vm.conn == ConnState.FAILED }
        // The demo car's blanked answers never give 41 00, so no protocol is found.
        assertEquals(vm.str(R.string.err_ecu), vm.connError)
        assertNull(vm.transport)
        assertFalse(vm.canQuickConnect)   // a demo session saves no adapter
        // dismissError takes the model from FAILED back to IDLE.
        vm.dismissError()
        assertEquals(ConnState.IDLE, vm.conn)
    }

    @Test fun cancelWhileConnecting() {
        val vm = model()
        vm.connectTo(FoundDevice("Demo", "demo", DevKind.DEMO, false, 0))
        // 300 ms of simulated time lets the session get under way before it is cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
        vm.disconnect()
        // A further 30 s of simulated time lets any step still pending run. After disconnect, none
        // of them moves the state off IDLE or sets an error.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        assertEquals(ConnState.IDLE, vm.conn)
        assertEquals("", vm.connError)
        assertNull(vm.transport)
    }

    @Test fun adapterSessionEndsAtCodesAndQuickConnects() {
        // Port 0 lets the server take a free port, which port() reports. use closes the server
        // when the block ends.
        Elm327Adapter.start(0).use { adapter ->
            val vm = model()
            // A WIFI device's address is host:port.
            vm.connectTo(FoundDevice("127.0.0.1", "127.0.0.1:${adapter.port()}", DevKind.WIFI, false, 0))
            settle { vm.conn == ConnState.FAILED }
            // The adapter answers and is saved; reading codes then stops at Elm327's blanked frame
            // pattern, which has no groups.
            assertEquals(vm.str(R.string.stg_codes), vm.stage)
            // The error text ends with the failure detail in parentheses.
            assertTrue(vm.connError.endsWith("(No group 2)"))
            // The session got far enough to store the adapter kind in settings, and quickConnect
            // reads from there.
            assertEquals("WIFI", vm.settings.lastKind)
            assertNull(vm.transport)
            vm.quickConnect()
            // Right after quickConnect the new session may still be CONNECTING or may already have
            // reached INIT, so either state passes.
            assertTrue(vm.conn == ConnState.CONNECTING || vm.conn == ConnState.INIT)
            assertEquals("127.0.0.1:${adapter.port()}", vm.connDevice?.address)
        }
    }

    @Test fun csvSavedToDownloadsAndOpened() {
        val written = ByteArrayOutputStream()
        // Robolectric has no MediaStore: the first insert gets id 1, and its stream is caught here.
        val uri = Uri.parse("content://media/external/downloads/1")
        // Writes to this uri through the content resolver land in written.
        shadowOf(app.contentResolver).registerOutputStream(uri, written)
        // The result is nullable; !! turns a null into a test failure.
        val file = Exporter.saveToDownloads(app, "rec.csv", "text/csv", "t,rpm\n0,800\n".toByteArray())!!
        assertEquals(listOf("rec.csv", uri.toString(), "text/csv"), listOf(file.name, file.uri, file.mime))
        assertEquals("t,rpm\n0,800\n", written.toString())
        assertTrue(Exporter.open(app, file))
        // Robolectric records the activity that open started instead of running it. The recorded
        // intent carries the file's uri and mime type and grants read permission.
        val view = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, uri, "text/csv"), listOf(view.action, view.data, view.type))
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
