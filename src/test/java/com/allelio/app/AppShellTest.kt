/*
 * Drives the whole app through MainActivity under Robolectric, with each test starting at the
 * connect prompt and no adapter. StartedApp holds the shared setup. Its rules run in order: first
 * they clear the view model factory's cached Application, then they launch the activity. Online
 * services point at a closed port before each test and are restored after it. Its helpers find
 * clickable nodes by text, reach the live ObdViewModel, and restart the activity once the model's
 * data has reached storage, so tests can check what survives a restart.
 */
package com.allelio.app

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.allelio.app.obd.CarFacts
import com.allelio.app.obd.CarIdent
import com.allelio.app.obd.DtcOnline
import java.io.File
import java.text.DateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The app from its start (MainActivity, no car, no adapter), with restarts that load data.json anew. */
abstract class StartedApp {
    protected val app: Application = RuntimeEnvironment.getApplication()
    // The library's factory keeps the first Application it saw in a static, while Robolectric gives
    // each test a new one (with its own files): forget it before each start.
    @get:Rule(order = 0) val newApp = object : ExternalResource() {
        // Reflection sets the private static field to null. Order 0 makes this run before the rule
        // below launches the activity.
        override fun before() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .run { isAccessible = true; set(null, null) }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Stays null until the first restart. Helpers use it when set and the rule's scenario
     * otherwise, so they reach the newest activity.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Read when the instance is built, before offline() replaces them, so end() can restore the
     * real addresses.
     */
    private val bases = listOf(CarIdent.vpicBase, CarFacts.base, DtcOnline.base)

    // Online lookups go to a closed local port, so every check here stays offline.
    @Before fun offline() {
        CarIdent.vpicBase = "http://127.0.0.1:1/api/vehicles"
        CarFacts.base = "http://127.0.0.1:1/obd/v1/car"
        DtcOnline.base = "http://127.0.0.1:1/obd/v1/dtc"
    }

    @After fun end() {
        // Closes only an activity started by restart; the rule closes its own.
        scenario?.close()
        CarIdent.vpicBase = bases[0]; CarFacts.base = bases[1]; DtcOnline.base = bases[2]
        // The language test changes this shared value, and resetting it keeps later tests in
        // English.
        Lang.code = "en"
    }

    protected fun str(id: Int, vararg args: Any): String = app.getString(id, *args)
    protected fun shown(s: String) = rule.onNodeWithText(s).assertExists()
    protected fun gone(s: String) = rule.onNodeWithText(s).assertDoesNotExist()

    protected fun click(s: String) {
        val node = rule.onNode(hasText(s) and hasClickAction())
        // performScrollTo throws AssertionError when there is no scrolling parent; that error is
        // ignored so one helper can click both fixed and listed items.
        try { node.performScrollTo() } catch (e: AssertionError) { /* not in a scrolling list */ }
        node.performClick()
    }

    protected fun skipConnect() = click(str(R.string.without_connection))
    /**
     * Only the bottom-bar entry is clickable, which separates it from the screen title that shows
     * the same text.
     */
    protected fun tab(t: Tab) = rule.onNode(hasText(str(t.title)) and hasClickAction()).performClick()
    protected fun more(title: Int) { tab(Tab.MORE); click(str(title)) }
    protected fun back() = rule.onNodeWithContentDescription(str(R.string.back)).performClick()

    /** A sub screen under [title]: its header with the back arrow, the hub gone. */
    protected fun assertSub(title: String) {
        rule.onNodeWithContentDescription(str(R.string.back)).assertExists()
        shown(title)
        // The language row exists only on the hub, so its absence shows the sub screen replaced
        // the hub.
        gone(str(R.string.language))
    }

    protected fun model(): ObdViewModel {
        var vm: ObdViewModel? = null
        (scenario ?: rule.activityRule.scenario).onActivity { vm = ViewModelProvider(it)[ObdViewModel::class.java] }
        return vm!!
    }

    /** Waits for the last change to reach data.json, then starts a new activity and view model. */
    protected fun restart() {
        val vm = model()
        // Equality of the loaded and live data decides the wait; it fails after 5 s if saving
        // never catches up.
        rule.waitUntil(5_000) { Storage.load(app) == vm.data }
        (scenario ?: rule.activityRule.scenario).close()
        // The new activity's model loads from storage, and the app opens at the connect prompt
        // again, hence skipConnect.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
        skipConnect()
    }

    protected fun pressBack() {
        rule.waitForIdle()
        (scenario ?: rule.activityRule.scenario).onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }
}

@RunWith(RobolectricTestRunner::class)
class AppShellTest : StartedApp() {

    @Test fun continueWithoutConnectionOpensTheDashboard() {
        gone(str(R.string.tab_dash))
        skipConnect()
        gone(str(R.string.without_connection))
        // There are two matches: the screen title and the bottom-bar label.
        rule.onAllNodesWithText(str(R.string.tab_dash)).assertCountEquals(2)
        shown(str(R.string.tap_to_connect))
    }

    @Suppress("UNCHECKED_CAST")
    @Test fun fiveTabsAndTheErrorBadge() {
        skipConnect()
        for (t in Tab.entries) {
            tab(t)
            // The screen's title beside its label in the bottom bar
            rule.onAllNodesWithText(str(t.title)).assertCountEquals(2)
        }
        // No codes can be read here (the blanks end every session first): the badge counts what the model holds.
        val vm = model()
        // A property declared with by keeps its delegate in a field named <name>$delegate; here
        // that field is read as the MutableState behind stored or pending.
        fun codes(name: String) = ObdViewModel::class.java.getDeclaredField("$name\$delegate")
            .apply { isAccessible = true }.get(vm) as MutableState<List<String>>
        // The tab's merged node carries both its label and the badge text, so one matcher finds
        // the tab showing 3.
        val badge = hasText(str(R.string.tab_errors)) and hasText("3") and hasClickAction()
        rule.onNode(badge).assertDoesNotExist()
        codes("stored").value = listOf("P0300")
        // One stored code plus two pending codes gives the 3 the badge must show.
        codes("pending").value = listOf("P0171", "P0420")
        rule.onNode(badge).assertExists()
    }

    @Test fun backClosesSubScreenThenTabThenLeaves() {
        skipConnect()
        more(R.string.units)
        // The first back returns from units to the hub, the second from More to the dashboard, and
        // the third finishes the activity.
        pressBack()
        shown(str(R.string.language))
        pressBack()
        rule.onAllNodesWithText(str(R.string.tab_dash)).assertCountEquals(2)
        var finishing = false
        pressBack()
        rule.activityRule.scenario.onActivity { finishing = it.isFinishing }
        assertTrue(finishing)
    }

    @Test fun everySubScreenOpensFromTheHubUnderItsTitle() {
        skipConnect()
        tab(Tab.MORE)
        // Each title must open its own screen, and back must return to the hub before the next
        // click.
        listOf(
            R.string.ident_title, R.string.diag_title, R.string.ecu_title, R.string.cf_title, R.string.vin_title,
            R.string.readiness, R.string.o2_test, R.string.m6_title, R.string.batt_title, R.string.perf_title,
            R.string.svc_title, R.string.reports, R.string.my_cars, R.string.units, R.string.adapter_protocol,
        ).forEach { title ->
            click(str(title))
            assertSub(str(title))
            back()
            shown(str(R.string.language))
        }
    }

    @Test fun hudAndItsMirror() {
        skipConnect()
        more(R.string.hud_title)
        gone(str(R.string.language))
        // The mirror is on at first start. The tap turns it off, and the restart below checks that
        // off was saved.
        assertTrue(model().settings.hudMirror)
        click(str(R.string.hud_mirror))
        assertFalse(model().settings.hudMirror)
        // A tap outside the mirror switch closes the HUD.
        rule.onNodeWithText(str(R.string.hud_hint)).performClick()
        shown(str(R.string.language))
        restart()
        more(R.string.hud_title)
        assertFalse(model().settings.hudMirror)
    }

    @Test fun tripsList() {
        skipConnect()
        tab(Tab.TRIP)
        shown(str(R.string.trip_empty))
        // day is 24 h before now. The older trip starts 48 h ago and lasts 1,400,000 ms; the newer
        // trip starts at day and lasts 20 min.
        val day = System.currentTimeMillis() - 86_400_000L
        val trips = listOf(Trip(day - 86_400_000L, day - 85_000_000L, 7.5, 0.6, 80.0), Trip(day, day + 1_200_000, 12.5, 1.0, 90.0))
        model().update { it.copy(trips = trips) }
        restart()
        tab(Tab.TRIP)
        shown(str(R.string.last_trip))
        // the card shows the newest trip's fuel
        shown("1.0 " + str(R.string.u_l))
        // The trip distances 7.5 + 12.5 give this 20.0 km total.
        shown(str(R.string.total_value, "20.0 " + str(R.string.u_km)))
        // Each trip lists its start time in the default locale's medium date and short time.
        trips.forEach { shown(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(it.start))) }
    }

    @Test fun reportsListOpensSharesAndDropsGoneFiles() {
        skipConnect()
        more(R.string.reports)
        // Making the PDF needs a finished code scan, which no session reaches here.
        rule.onNode(hasText(str(R.string.make_report)) and hasClickAction()).assertIsNotEnabled()
        shown(str(R.string.report_need_scan))
        shown(str(R.string.no_files))
        // A real file in cacheDir, so the tap below can find it now and miss it after the delete.
        val file = File(app.cacheDir, "report.pdf").apply { writeText("%PDF-1.4") }
        val uri = Uri.fromFile(file)
        model().addFile(SavedFile(file.name, uri.toString(), System.currentTimeMillis(), "application/pdf"))
        restart()
        more(R.string.reports)
        // Clears earlier starts so the next started activity is the one caused by this tap.
        shadowOf(app).clearNextStartedActivities()
        click(str(R.string.file_report))
        shadowOf(app).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(uri, it.data) }
        rule.onNodeWithContentDescription(str(R.string.share)).performClick()
        // Share starts an activity whose intent carries the ACTION_SEND intent in EXTRA_INTENT,
        // with the file's uri as its stream.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        file.delete()
        // With the file deleted, opening it shows the file_gone toast and drops the entry; the
        // later restart checks that the drop was saved.
        click(str(R.string.file_report))
        assertEquals(str(R.string.file_gone), ShadowToast.getTextOfLatestToast())
        shown(str(R.string.no_files))
        restart()
        more(R.string.reports)
        shown(str(R.string.no_files))
    }

    @Test fun vinCheckOfATypedVin() {
        val vin = "WVWZZZ1KZ8W000123"
        skipConnect()
        more(R.string.vin_title)
        // This input has 16 characters once the hyphen is dropped, so the warning shows 16 and the
        // check button stays off. The "3" below makes 17, and the copied VIN further down is upper
        // case with no hyphen.
        rule.onNode(hasSetTextAction()).performTextInput("wvw-zzz1kz8w00012")
        shown(str(R.string.vin_bad, 16))
        rule.onNode(hasText(str(R.string.vin_check)) and hasClickAction()).assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("3")
        gone(str(R.string.vin_bad, 16))
        click(str(R.string.vin_check))
        // The offline decode; the online one has no answer here.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(str(R.string.cf_loading)).fetchSemanticsNodes().isEmpty() }
        shown("Volkswagen")
        shown("2008")
        val clip = app.getSystemService(ClipboardManager::class.java)!!
        shadowOf(app).clearNextStartedActivities()
        listOf("carVertical" to "https://www.carvertical.com/", "autoDNA" to "https://www.autodna.com/").forEach { (site, url) ->
            clip.setPrimaryClip(ClipData.newPlainText("", ""))
            click(site)
            assertEquals(vin, clip.primaryClip!!.getItemAt(0).text.toString())
            // Each of the two site links copies the VIN and opens its page with ACTION_VIEW.
            shadowOf(app).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(url, it.dataString) }
        }
    }

    @Test fun languageAppliedOnTheNextStart() {
        skipConnect()
        tab(Tab.MORE)
        // Before any choice, the language row reads as the phone's setting.
        rule.onNode(hasText(str(R.string.language)) and hasText(str(R.string.as_phone))).assertExists()
        click(str(R.string.language))
        rule.onNodeWithText("Deutsch").performScrollTo().performClick()
        // At the next start the platform gives the app's resources the chosen per-app locale
        // (Robolectric's LocaleManager keeps it without doing so).
        RuntimeEnvironment.setQualifiers(AppLocale.current(app))
        restart()
        // The restarted app takes its language from the saved locale.
        assertEquals("de", Lang.code)
        tab(Tab.MORE)
        rule.onNode(hasText(str(R.string.language)) and hasText("Deutsch")).assertExists()
    }
}
