/*
 * Composes the service page and the dashboard on a real ObdViewModel, deleting data.json first so
 * each test starts from defaults. The service test moves the odometer under the rendered page and
 * watches the oil item's status change. The dashboard test writes raw readings straight into the
 * model's live map and checks the converted tiles.
 */
package com.allelio.app

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The service planner and the dashboard tiles on the real view model. */
@RunWith(RobolectricTestRunner::class)
class ToolsPagesTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val rule = createComposeRule()

    @Before fun fresh() { File(app.filesDir, "data.json").delete() }

    @Test fun serviceItemDueSoonThenOverdue() {
        val model = ObdViewModel(app)
        model.addCar("Golf")
        model.setOdometer(100_000)
        // Oil every 15000 km, done at 100000 km.
        model.serviceDone(model.services(model.activeCar!!).first { it.kind == "oil" }, model.activeCar!!)
        rule.setContent { Column { ServicePage(model) } }
        // 13600 km after the service is 1400 km short of the 15000 km interval, which counts as
        // due soon.
        model.setOdometer(113_600)
        rule.onNodeWithText(app.getString(R.string.svc_soon)).assertExists()
        // At 115000 km the full 15000 km has been driven, so the item shows overdue and no longer
        // shows soon.
        model.setOdometer(115_000)
        rule.onNodeWithText(app.getString(R.string.svc_overdue)).assertExists()
        rule.onNodeWithText(app.getString(R.string.svc_soon)).assertDoesNotExist()
    }

    @Test fun dashboardTilesInMilesAndFahrenheit() {
        val model = ObdViewModel(app)
        model.updateSettings { it.copy(miles = true, fahrenheit = true) }
        model.live[5] = PidValue(90.0, emptyList())
        // Keys are PID numbers; 13 is 0x0D, vehicle speed, at 100 km/h.
        model.live[13] = PidValue(100.0, emptyList())
        rule.setContent { DashboardScreen(model, {}, {}) }
        // 90 °C shows as 194 °F. The 100 km/h speed shows as 62, with mph as a separate text node.
        rule.onNodeWithText("194 °F").assertExists()
        rule.onNodeWithText("62").assertExists()
        rule.onNodeWithText("mph").assertExists()
    }
}
