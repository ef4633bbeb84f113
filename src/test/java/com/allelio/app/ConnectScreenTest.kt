/*
 * Opens the connect screen, types a host and port into the Wi-Fi dialog and saves them. It then
 * checks both the stored settings and the host:port summary the screen shows.
 */
package com.allelio.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConnectScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val rule = createComposeRule()

    @Test fun wifiDialogSavesHostAndPort() {
        val model = ObdViewModel(app)
        rule.setContent { ConnectScreen(model) {} }
        rule.onNodeWithText("Wi-Fi").performClick()
        val ip = app.getString(R.string.ip_address)
        rule.onNodeWithText(ip).performClick()
        // The ip_address text also matches the label clicked just before, so hasSetTextAction
        // narrows the match to the editable field alone.
        rule.onNode(hasText(ip) and hasSetTextAction()).performTextReplacement("127.0.0.1")
        rule.onNode(hasText(app.getString(R.string.port)) and hasSetTextAction()).performTextReplacement("35001")
        rule.onNodeWithText(app.getString(R.string.save)).performClick()
        // Polls Storage.load for up to 5 seconds instead of reading once, so a save that lands a
        // little later still passes.
        rule.waitUntil(5_000) { Storage.load(app).settings.let { it.wifiHost == "127.0.0.1" && it.wifiPort == 35001 } }
        rule.onNodeWithText("127.0.0.1:35001").assertExists()
    }
}
