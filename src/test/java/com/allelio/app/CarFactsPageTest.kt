/*
 * Renders the car facts page for a fixed make, model and year on a fresh view model under
 * Robolectric, then waits for the offline message.
 */
package com.allelio.app

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CarFactsPageTest {
    @get:Rule val rule = createComposeRule()

    // The facts backend is not reachable, so with nothing saved the page must say it is offline.
    @Test fun showsOfflineWhenBackendIsDown() {
        val app = RuntimeEnvironment.getApplication()
        val model = ObdViewModel(app)
        // The target is set before setContent, so it is already in place when the page first
        // composes.
        CarFactsTarget.make = "Dacia"; CarFactsTarget.model = "Logan"; CarFactsTarget.year = 2012
        rule.setContent { Column { CarFactsPage(model) } }
        val offline = app.getString(R.string.cf_offline)
        // Polls for up to 15 seconds instead of asserting at once, because the offline text can
        // only appear after the lookup has failed.
        rule.waitUntil(15_000) { rule.onAllNodesWithText(offline).fetchSemanticsNodes().isNotEmpty() }
    }
}
