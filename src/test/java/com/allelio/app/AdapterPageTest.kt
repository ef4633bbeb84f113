/*
 * Renders AdapterPage alone for a new ObdViewModel, taps the protocol entry for "1", and waits up
 * to 5 s for stored settings to hold "1".
 */
package com.allelio.app

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdapterPageTest {
    @get:Rule val rule = createComposeRule()

    @Test fun chosenProtocolPersists() {
        val app = RuntimeEnvironment.getApplication()
        val model = ObdViewModel(app)
        rule.setContent { Column { AdapterPage(model) } }
        rule.onNodeWithText(protocolLabel("1")).performClick()
        // Polling Storage.load rather than the model shows that the choice was written out.
        rule.waitUntil(5_000) { Storage.load(app).settings.protocol == "1" }
    }
}
