package com.allelio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Straighten
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SubScreen(
    page: String,
    model: ObdViewModel,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit = {}
) {
    // Each key here must match a branch in the body below; any other key, empty included, gets the
    // adapter title and page.
    val title = stringResource(
        when (page) {
            "readiness" -> R.string.readiness
            "battery" -> R.string.batt_title
            "o2" -> R.string.o2_test
            "vin" -> R.string.vin_title
            "cars" -> R.string.my_cars
            "diag" -> R.string.diag_title
            "ecus" -> R.string.ecu_title
            "perf" -> R.string.perf_title
            "facts" -> R.string.cf_title
            "tests" -> R.string.m6_title
            "units" -> R.string.units
            "carinfo" -> R.string.ident_title
            "reports" -> R.string.reports
            "service" -> R.string.svc_title
            else -> R.string.adapter_protocol
        }
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 8.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 48dp with 12dp inner padding leaves a 24dp glyph, while the whole 48dp circle still
            // takes the tap.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                contentDescription = stringResource(R.string.back),
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .bouncy(onClick = onBack)
                    .padding(12.dp),
                tint = Pal.text
            )
            Text(
                text = title,
                color = Pal.text,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // weight(1f) bounds this column to the height left under the header, so only the body
        // scrolls. Padding after verticalScroll pads the content inside the scroll area.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The default onNavigate does nothing, so the "facts" links from "vin" and "carinfo"
            // stay inert unless the caller passes a handler.
            when (page) {
                "readiness" -> ReadinessPage(model)
                "battery" -> BatteryPage(model)
                "o2" -> O2Page(model)
                "vin" -> VinCheckPage(model) { onNavigate("facts") }
                "cars" -> CarsPage(model)
                "diag" -> DiagPage(model)
                "ecus" -> EcuPage(model)
                "perf" -> PerfPage(model)
                "facts" -> CarFactsPage(model)
                "tests" -> TestsPage(model)
                "units" -> UnitsPage(model)
                "carinfo" -> CarInfoPage(model, { onNavigate("facts") })
                "reports" -> ReportsPage(model)
                "service" -> ServicePage(model)
                else -> AdapterPage(model)
            }
        }
    }
}

/**
 * Extension on ColumnScope because SubScreen calls it inside a Column.
 */
@Composable
private fun ColumnScope.UnitsPage(model: ObdViewModel) {
    val settings = model.settings
    GroupBox {
        ListRow(Icons.Rounded.Straighten, stringResource(R.string.use_miles)) {
            // Each switch sets only its own field through copy, leaving the other two as they are.
            AccentSwitch(settings.miles) { model.updateSettings(milesSetting(it)) }
        }
        RowDivider()
        ListRow(Icons.Rounded.Straighten, stringResource(R.string.use_fahrenheit)) {
            AccentSwitch(settings.fahrenheit) { model.updateSettings(fahrenheitSetting(it)) }
        }
        RowDivider()
        ListRow(Icons.Rounded.Straighten, stringResource(R.string.use_kmpl)) {
            AccentSwitch(settings.kmPerL) { model.updateSettings(kmPerLSetting(it)) }
        }
    }
}

/**
 * Returns a transform rather than a finished Settings, so it builds on whichever Settings it is
 * given, not the one read at composition.
 */
private fun milesSetting(v: Boolean): (Settings) -> Settings {
    return { it: Settings -> it.copy(miles = v) }
}

private fun fahrenheitSetting(v: Boolean): (Settings) -> Settings {
    return { it: Settings -> it.copy(fahrenheit = v) }
}

private fun kmPerLSetting(v: Boolean): (Settings) -> Settings {
    return { it: Settings -> it.copy(kmPerL = v) }
}
