/*
 * Runs settings flows through the app started by StartedApp: managing cars, units, the accent
 * colour, the three hub switches, the adapter protocol and service intervals. Each test skips the
 * connect step, changes something through the UI and checks it on screen. It then calls restart()
 * and checks the same thing again, so the choice must outlast the restart. Small helpers find
 * radio buttons by a sibling's text, find switches by index among toggleable nodes, and fill name
 * dialogs; drawnIn samples a rendered pixel to compare colours.
 */
package com.allelio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.graphics.toArgb
import kotlin.math.abs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class MoreJobsTest : StartedApp() {

    /**
     * useUnmergedTree lets the selectable radio and its sibling name label be matched as separate
     * nodes.
     */
    private fun radio(name: String) = rule.onNode(isSelectable() and hasAnySibling(hasText(name)), useUnmergedTree = true)
    // The switches of a page in their order: the hub's auto-connect, alarm, keep-screen; units' miles first.
    private fun switch(i: Int) = rule.onAllNodes(isToggleable())[i]

    /**
     * onNode expects exactly one editable field, so this fails if the dialog is not the only text
     * input on screen.
     */
    private fun nameDialog(button: String, name: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(name)
        rule.onNodeWithText(button).performClick()
    }

    @Test fun carsAddRenameSelectDelete() {
        skipConnect()
        more(R.string.my_cars)
        shown(str(R.string.cars_empty))
        listOf("Golf", "Focus").forEach { click(str(R.string.add_car)); nameDialog(str(R.string.save), it) }
        // The first car added becomes the active one.
        radio("Golf").assertIsSelected()
        click("Focus")
        radio("Focus").assertIsSelected()
        // Change icon 0 belongs to the first car, Golf, which becomes Golf 7. Delete icon 1
        // targets the second car, Focus.
        rule.onAllNodesWithContentDescription(str(R.string.change))[0].performClick()
        nameDialog(str(R.string.save), "Golf 7")
        rule.onAllNodesWithContentDescription(str(R.string.delete))[1].performClick()
        // The delete dialog's title carries the car's name, so seeing Focus there confirms the
        // second row was hit.
        shown(str(R.string.delete_car_title, "Focus"))
        rule.onNodeWithText(str(R.string.delete)).performClick()
        gone("Focus")
        // After the active Focus is deleted, the remaining Golf 7 is expected to be selected.
        radio("Golf 7").assertIsSelected()
        restart()
        more(R.string.my_cars)
        radio("Golf 7").assertIsSelected()
        gone("Focus")
    }

    @Test fun units() {
        // Builds the expected units summary: the given distance unit, then u_c and u_l100, joined
        // with " · ". Only the distance part changes in this test.
        val summary = { d: Int -> listOf(str(d), str(R.string.u_c), str(R.string.u_l100)).joinToString(" · ") }
        skipConnect()
        tab(Tab.MORE)
        shown(summary(R.string.u_km))
        click(str(R.string.units))
        // Switch 0 on the units page is miles, so turning it on should change the summary's first
        // part from u_km to u_mi.
        switch(0).performClick().assertIsOn()
        back()
        shown(summary(R.string.u_mi))
        restart()
        // After the restart, the mph unit already shows on the first screen, before the More tab
        // is opened.
        rule.onAllNodesWithText(str(R.string.u_mph))[0].assertExists()
        tab(Tab.MORE)
        shown(summary(R.string.u_mi))
    }

    /** Whether the quick bar's primary button is drawn in the accent's colour. */
    private fun drawnIn(accent: Accent): Boolean {
        // last() takes the final match, which is expected to be the quick bar's button when
        // several connect buttons are in the tree.
        val node = rule.onAllNodes(hasText(str(R.string.connect)) and hasClickAction()).fetchSemanticsNodes().last()
        var argb = 0
        // Drawing the decor view into a bitmap runs on the UI thread; argb is written there and
        // read once runOnUiThread returns.
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Samples 20 px inside the button's left edge at its vertical centre, where the
            // button's fill colour is expected.
            argb = bitmap.getPixel(node.boundsInWindow.left.toInt() + 20, node.boundsInWindow.center.y.toInt())
        }
        val want = accent.mid.toArgb()
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each must
        // differ by less than 40. For example, a wanted red of 0x40 accepts a drawn red from 0x19
        // to 0x67.
        return (0..16 step 8).all { abs((argb shr it and 255) - (want shr it and 255)) < 40 }
    }

    /**
     * Native graphics mode makes view.draw paint real pixels, so drawnIn has actual colours to
     * read.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun accent() {
        skipConnect()
        tab(Tab.MORE)
        rule.onNodeWithContentDescription(str(Accents[0].name)).assertExists()
        assertTrue(drawnIn(Accents[0]))
        // Clicks the third node with the radio-button role. The content description then switching
        // from Accents[0] to Accents[2] confirms that this picked the third accent.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))[2].performScrollTo().performClick()
        rule.onNodeWithContentDescription(str(Accents[2].name)).assertExists()
        rule.onNodeWithContentDescription(str(Accents[0].name)).assertDoesNotExist()
        assertTrue(drawnIn(Accents[2]))
        restart()
        tab(Tab.MORE)
        rule.onNodeWithContentDescription(str(Accents[2].name)).assertExists()
    }

    @Test fun autoConnectAlarmAndKeepScreenSwitches() {
        skipConnect()
        tab(Tab.MORE)
        // The defaults are auto-connect on, alarm on and keep-screen off. Each click inverts one
        // switch, so after the restart all three are expected inverted.
        switch(0).assertIsOn()
        switch(1).assertIsOn()
        switch(2).assertIsOff()
        (0..2).forEach { switch(it).performScrollTo().performClick() }
        restart()
        tab(Tab.MORE)
        switch(0).assertIsOff()
        switch(1).assertIsOff()
        switch(2).assertIsOn()
    }

    @Test fun adapterProtocol() {
        // Matches the single row node that holds both the setting's title and its current value.
        val row = { v: String -> rule.onNode(hasText(str(R.string.adapter_protocol)) and hasText(v)) }
        skipConnect()
        tab(Tab.MORE)
        row(str(R.string.auto)).assertExists()
        click(str(R.string.adapter_protocol))
        // Picks protocol 6 from the list; after going back, the row shows plain "6" instead of the
        // auto text.
        click(protocolLabel("6"))
        back()
        row("6").assertExists()
        restart()
        tab(Tab.MORE)
        row("6").assertExists()
    }

    @Test fun serviceOdometerIntervalsAndDone() {
        skipConnect()
        more(R.string.svc_title)
        // With no car yet, the page asks for an odometer source and shows no odometer row. addCar
        // is then called on the model directly instead of going through the cars page.
        shown(str(R.string.svc_need_odo))
        gone(str(R.string.svc_odo))
        model().addCar("Golf")
        click(str(R.string.svc_odo_set))
        rule.onNode(hasSetTextAction()).performTextInput("100000")
        rule.onNodeWithText(str(R.string.save)).performClick()
        // The entered 100000 must come back formatted by num with 0 decimals, followed by the km
        // unit.
        shown(num(100_000.0, 0) + " " + str(R.string.u_km))
        rule.onAllNodesWithContentDescription(str(R.string.change))[0].performClick()
        // The first text field takes 10000 and the second takes 6; the svc_every summary then
        // shows both.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("10000")
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("6")
        rule.onNodeWithText(str(R.string.save)).performClick()
        val every = str(R.string.svc_every, num(10_000.0, 0), 6)
        shown(every)
        // Marking the first item done at odometer 100000 leaves the whole interval, 10000 km and 6
        // months, still to go.
        rule.onAllNodesWithText(str(R.string.svc_done))[0].performClick()
        val left = str(R.string.svc_left_km, num(10_000.0, 0)) + " · " + str(R.string.svc_left_mo, 6)
        rule.onNodeWithText(left, substring = true).assertExists()
        restart()
        more(R.string.svc_title)
        shown(every)
        rule.onNodeWithText(left, substring = true).assertExists()
    }
}
