/*
 * Renders SensorsScreen on a fresh ObdViewModel and filters the sensor list by typing a search
 * term. It then marks the one remaining row as a favourite and checks that the choice reaches
 * stored settings.
 */
package com.allelio.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SensorsScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val rule = createComposeRule()

    @Test fun searchFiltersAndFavouritePersists() {
        val model = ObdViewModel(app)
        rule.setContent { SensorsScreen(model) {} }
        // The search box is the only text field on the screen. "vehicle" keeps the speed row and
        // drops the rpm row.
        rule.onNode(hasSetTextAction()).performTextInput("vehicle")
        rule.onNodeWithText(app.getString(R.string.pid_speed)).assertExists()
        rule.onNodeWithText(app.getString(R.string.pid_rpm)).assertDoesNotExist()
        // The one row left is vehicle speed (0x0D), not a favourite by default.
        rule.onNodeWithContentDescription(app.getString(R.string.favorites)).performClick()
        // The test polls stored settings for up to 5 s instead of reading them once, so the save
        // does not have to finish before the click returns.
        rule.waitUntil(5_000) { 0x0D in Storage.load(app).settings.favorites }
    }
}
