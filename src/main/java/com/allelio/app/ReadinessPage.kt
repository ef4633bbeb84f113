/*
 * Builds the readiness page inside a parent column: an explanation, the inspection card, a count
 * of completed monitors over supported ones with their list, and a refresh button. Everything
 * shown comes from the model's latest readiness result. The button only asks the model for a new
 * code scan, which is what replaces that result.
 */
package com.allelio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.ReadinessPage(model: ObdViewModel) {
    val context = LocalContext.current
    Text(stringResource(R.string.readiness_explain), color = Pal.muted, fontSize = 14.sp)
    InspectionCard(model)
    // Readiness comes with each code scan. Unsupported monitors are left out, as on the inspection
    // card.
    val monitors = model.readiness?.monitors?.filter { it.supported }.orEmpty()
    // Empty covers two cases: no scan yet, where readiness is null, and a scan in which no monitor
    // is supported.
    if (monitors.isEmpty()) {
        InfoCard(stringResource(R.string.readiness_none))
    } else {
        DarkCard(Modifier.fillMaxWidth()) {
            // For example, 5 supported monitors with 4 complete pass 4 and 5 to the ready_count
            // string.
            Text(stringResource(R.string.ready_count, monitors.count { it.complete }, monitors.size),
                color = Pal.text, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        }
        GroupBox { ReadinessMonitorList(monitors, context) }
    }
    // A new scan reads the monitors again; without a connection it quick-connects, as Scan does.
    GlossButton(stringResource(R.string.refresh), Modifier.fillMaxWidth(), icon = Icons.Rounded.Refresh,
        enabled = !model.dtcBusy && (model.conn == ConnState.CONNECTED || model.canQuickConnect),
        height = 50.dp) { model.scanCodes() }
}
