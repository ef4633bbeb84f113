package com.allelio.app

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.allelio.app.obd.CarFacts
import com.allelio.app.obd.CarIdent
import com.allelio.app.obd.DtcOnline
import com.allelio.stubs.CarFactsBackend
import com.allelio.stubs.DtcBackend
import com.allelio.stubs.Elm327Adapter
import com.allelio.stubs.VinDecoder
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The online lookups from the app's start, against the stand-ins of stubs/ on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class OnlineLookupsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val servers = mutableListOf<HttpServer>()
    private val vm get() = ViewModelProvider(rule.activity)[ObdViewModel::class.java]

    private fun s(id: Int, vararg args: Any): String = rule.activity.getString(id, *args)
    private fun text(t: String) = rule.onNodeWithText(t)
    private fun shown(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(vararg t: String) = rule.waitUntil(20_000) { t.all { shown(hasText(it)) } }
    /** Waits for [done] while the main looper runs the view model's coroutines in simulated time. */
    private fun settle(done: () -> Boolean) =
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); done() }
    private fun serve(s: HttpServer, path: String = "") = "http://127.0.0.1:${s.address.port}$path".also { servers += s }

    /** From the connect screen, without a connection, to [tile] of the More tab. */
    private fun open(tile: Int) {
        text(s(R.string.without_connection)).performScrollTo().performClick()
        text(s(R.string.tab_more)).performClick()
        text(s(tile)).performScrollTo().performClick()
    }

    private fun search(q: String) {
        val field = rule.onNode(hasSetTextAction() and hasText(s(R.string.cf_search_model)))
        field.performTextInput(q)
        field.performImeAction()
    }

    /** Opens a pick dialog with [opener] and picks [items] there and in the dialogs it leads to. */
    private fun pick(opener: String, vararg items: String) {
        text(opener).performScrollTo().performClick()
        val filter = hasSetTextAction() and hasText(s(R.string.cf_search))
        for (item in items) {
            val row = hasText(item) and hasClickAction() and !hasSetTextAction()
            // The item is typed into the dialog's filter until its row shows: under the test's
            // effect dispatcher the loaded list can miss the dialog's recomposition, typing redoes it.
            rule.waitUntil(20_000) {
                if (shown(filter)) rule.onNode(filter).run { performTextClearance(); performTextInput(item) }
                shown(row)
            }
            rule.onNode(row).performClick()
        }
    }

    @After fun reset() {
        servers.forEach { it.stop(0) }
        DtcOnline.base = bases[0]; CarFacts.base = bases[1]; CarIdent.vpicBase = bases[2]
        CarFactsTarget.make = ""; CarFactsTarget.model = ""; CarFactsTarget.year = 0
    }

    @Test fun carFactsSearchPickReloadAndOffline() {
        val server = CarFactsBackend.start(0)
        CarFacts.base = serve(server, "/obd/v1/car")
        open(R.string.cf_title)
        // Europe, all years: the newest inspection, specifications, recalls, bulletins and sources.
        pick(s(R.string.cf_pick), "Volkswagen", "Golf")
        waitFor(s(R.string.cf_mot_fail, 12), s(R.string.cf_specs), "Golf 2008", "fuel system",
            "Cold start rough idle: engine software update", "Sample roadworthiness tests (CC-BY)")
        // One year: that year's inspection.
        pick(s(R.string.cf_all_years), "2008")
        waitFor(s(R.string.cf_mot_fail, 27))
        // A search hit, then the US registers: recalls and owner complaints.
        search("focus")
        waitFor("Ford Focus")
        text("Ford Focus").performClick()
        text(s(R.string.cf_region_us)).performClick()
        waitFor(s(R.string.cf_problems), "power train", "steering", "Sample recall list (public domain)")
        // A reload asks the backend again: a new answer, so no offline note.
        text(s(R.string.refresh)).performScrollTo().performClick()
        rule.waitUntil(20_000) { !shown(hasText(s(R.string.cf_loading))) && shown(hasText("power train")) }
        text(s(R.string.cf_offline)).assertDoesNotExist()
        // With the backend down the page says so and keeps the saved copy.
        server.stop(0)
        text(s(R.string.refresh)).performScrollTo().performClick()
        waitFor(s(R.string.cf_offline), "power train")
    }

    @Test fun pendingFactsAreAskedAgain() {
        val server = CarFactsBackend.start(0)
        CarFacts.base = serve(server, "/obd/v1/car")
        open(R.string.cf_title)
        search("clio")
        waitFor("Renault Clio")
        text("Renault Clio").performClick()
        waitFor(s(R.string.cf_pending))
        // Still pending, so the page asks again after 5 s: the backend is gone by then.
        server.stop(0)
        rule.mainClock.advanceTimeBy(6_000)
        waitFor(s(R.string.cf_offline))
    }

    @Test fun vinCheckMergesTheOnlineDecode() {
        CarIdent.vpicBase = serve(VinDecoder.start(0))
        open(R.string.vin_title)
        rule.onNode(hasSetTextAction() and hasText(s(R.string.vin_hint))).performTextInput("VF1BB0N0HE5123456")
        text(s(R.string.vin_check)).performScrollTo().performClick()
        // Make and country are decoded offline; only the online decode knows this Renault's year.
        waitFor("Renault", "France", "2014")
    }

    @Test fun identifyEndsAtTheCodesBeforeTheOnlineDecode() {
        Elm327Adapter.start(0).use { adapter ->
            CarIdent.vpicBase = serve(VinDecoder.start(0))
            vm.updateSettings { it.copy(lastKind = "WIFI", lastAddress = "127.0.0.1:${adapter.port()}", lastName = "127.0.0.1") }
            open(R.string.ident_title)
            text(s(R.string.identify_btn)).performClick()
            settle { vm.conn == ConnState.FAILED }
            // Elm327's blanked literals end the session while reading codes, before the identity
            // and its online decode, so the page still has no identified car.
            assertEquals(s(R.string.stg_codes), vm.stage)
            assertNull(vm.activeCar?.spec)
            text(s(R.string.ident_none)).assertExists()
        }
    }

    @Test fun onlineCodeDetailsForTheHeldCodes() {
        val server = DtcBackend.start(0)
        DtcOnline.base = serve(server, "/obd/v1/dtc")
        val vm = vm
        vm.update { d -> d.copy(cars = d.cars + Car("g", "Golf", Elm327Adapter.VIN), settings = d.settings.copy(activeCarId = "g")) }
        val codes = listOf("P0420", "P0301", "P9999")
        rule.runOnUiThread { vm.loadOnline(codes) }
        settle { vm.online.size == 2 && !vm.onlineBusy }
        // The brand's own entry wins; an unknown code is kept as a negative entry and never shown.
        assertEquals("Catalyst efficiency below threshold (bank 1), VW note", vm.online["P0420"]?.title)
        assertEquals("Sample DTC notes (CC-BY-SA)", vm.online["P0301"]?.source)
        assertEquals("-", DtcOnline.cached("P9999", "vw", "en")?.scope)
        // Fresh entries come from the cache at once, with the backend gone.
        server.stop(0)
        vm.online.clear()
        rule.runOnUiThread { vm.loadOnline(codes) }
        assertEquals(setOf("P0420", "P0301"), vm.online.keys)
    }

    companion object {
        private val bases = listOf(DtcOnline.base, CarFacts.base, CarIdent.vpicBase)
    }
}
