/*
 * Drives the car strip, the findings card and the ECU page against a real ObdViewModel under
 * Robolectric. Each test sets the model's public state directly, such as cars, conn, ecus and
 * readSteps, and checks which texts appear or stay hidden.
 */
package com.allelio.app

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.allelio.app.obd.Ecu
import com.allelio.app.obd.ReadStep
import java.io.File
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The car info, diagnosis and ECU pages on the real view model. */
@RunWith(RobolectricTestRunner::class)
class CarPagesTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val rule = createComposeRule()

    /**
     * Deleting data.json before each test keeps cars or scans written by one test out of the next
     * test's fresh model.
     */
    @Before fun fresh() { File(app.filesDir, "data.json").delete() }

    /**
     * Substring matching lets one helper find a text inside a longer line, which the combined
     * read-step summary below needs.
     */
    private fun text(s: String) = rule.onNodeWithText(s, substring = true)

    @Test fun carStripHidesTheDemoCarUnlessConnected() {
        val model = ObdViewModel(app)
        model.addCar("Golf")
        // The demo car is added and made active by hand, so whether the strip shows it depends
        // only on the connection state.
        model.update { it.copy(cars = it.cars + Car("demo", "Demo car"), settings = it.settings.copy(activeCarId = "demo")) }
        rule.setContent { CarStrip(model) {} }
        text("Demo car").assertDoesNotExist()
        // Writing conn alone brings the demo car in. Going back to IDLE and selecting the first
        // car, Golf, shows that car instead.
        model.conn = ConnState.CONNECTED
        text("Demo car").assertExists()
        model.conn = ConnState.IDLE
        model.selectCar(model.data.cars.first().id)
        text("Golf").assertExists()
    }

    @Test fun findingsCardBeforeAnyScan() {
        // A scan cannot complete here: the blanked frame pattern in Elm327 ends code reading.
        val model = ObdViewModel(app)
        // This is held in snapshot state, so flipping it to true recomposes the card without
        // setting the content again.
        var showEmpty by mutableStateOf(false)
        rule.setContent { FindingsCard(model, showEmpty) }
        val none = app.getString(R.string.diag_none)
        text(none).assertDoesNotExist()
        text(app.getString(R.string.diag_title)).assertDoesNotExist()
        showEmpty = true
        text(none).assertExists()
    }

    @Test fun ecuPageShowsTheReadSteps() {
        val model = ObdViewModel(app)
        model.ecus = listOf(Ecu("7E0", "engine", 12))
        model.readSteps = listOf(
            ReadStep("obd", 1, 3, 2), ReadStep("kwp", 0), ReadStep("live", -1, 40), ReadStep("vin", 1, text = "WVWZZZ1KZ8W000123"),
        )
        rule.setContent { Column { EcuPage(model) } }
        // ReadStep("obd", 1, 3, 2) is expected as one line: the codes text for 3, then ", ", then
        // the archive text for 2.
        text(app.getString(R.string.rs_codes, 3) + ", " + app.getString(R.string.rs_archive, 2)).assertExists()
        // The kwp step with 0 shows the no-codes text, and the live step with -1 shows no answer;
        // its 40 must not surface as a PID count.
        text(app.getString(R.string.rs_no_codes)).assertExists()
        text(app.getString(R.string.rs_no_answer)).assertExists()
        text(app.getString(R.string.ecu_pids, 40)).assertDoesNotExist()
        text("WVWZZZ1KZ8W000123").assertExists()
    }
}
