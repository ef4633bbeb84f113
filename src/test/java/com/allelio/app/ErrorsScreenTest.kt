/*
 * Checks the errors screen's tab counts and its clear confirmation against a view model holding
 * three scan records. Counts follow the active car, so the record under "other" is left out. The
 * clear button is then tried while disconnected, then cancelled, then confirmed, with the dialog's
 * title tracked at each step.
 */
package com.allelio.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ErrorsScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val rule = createComposeRule()

    /** The tab chip showing [title] and [count]. */
    private fun tab(title: Int, count: Int) = rule.onNode(hasText(app.getString(title)) and hasText("$count") and hasClickAction())

    @Test fun tabCountsAndClearDialog() {
        val model = ObdViewModel(app)
        // Two scans of the active car (no car: id "") and one of another car.
        model.update { d ->
            d.copy(scans = listOf(ScanRecord(1L, "", listOf("P0301"), emptyList(), true), ScanRecord(2L, "other", emptyList(), emptyList(), false),
                ScanRecord(3L, "", emptyList(), emptyList(), false)))
        }
        rule.setContent { ErrorsScreen(model) {} }
        // History expects 2, the two records under the empty car id. Stored expects 0, even though
        // the first record carries P0301.
        tab(R.string.tab_history, 2).assertExists()
        tab(R.string.tab_stored, 0).assertExists()

        // Clearing is offered only while connected, and only runs after the confirmation.
        val clear = app.getString(R.string.clear)
        val title = app.getString(R.string.clear_title)
        rule.onNode(hasText(clear) and hasClickAction()).assertDoesNotExist()
        model.conn = ConnState.CONNECTED
        // Scrolls first, because the button may sit below the visible area, where the click would
        // not land.
        rule.onNode(hasText(clear) and hasClickAction()).performScrollTo().performClick()
        rule.onNodeWithText(title).assertExists()
        rule.onNodeWithText(app.getString(R.string.cancel)).performClick()
        rule.onNodeWithText(title).assertDoesNotExist()
        rule.onNode(hasText(clear) and hasClickAction()).performScrollTo().performClick()
        // Both the screen's button and the dialog's confirm button read clear, so
        // hasAnyAncestor(isDialog()) picks the dialog's one.
        rule.onNode(hasText(clear) and hasAnyAncestor(isDialog())).performClick()
        // Confirming also dismisses the dialog.
        rule.onNodeWithText(title).assertDoesNotExist()
    }
}
