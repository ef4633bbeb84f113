/*
 * Renders the live dashboard from an ObdViewModel: a header with connection state and request
 * rate, a banner and car strip, an RPM arc gauge with the speed in its centre, a grid of metric
 * tiles and a trouble-code summary. Readings come from model.live keyed by integer PID, pass
 * through convert and unitOf according to settings, and are formatted with num. DashboardScreen
 * collects each tile as a composable lambda taking a Modifier, then lays the lambdas out two per
 * row, and the private Tile draws every card. While the screen is in composition it registers
 * extra PIDs with the model and clears them on dispose.
 */
package com.allelio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.ElectricBolt
import androidx.compose.material.icons.rounded.Error
import androidx.compose.material.icons.rounded.LocalGasStation
import androidx.compose.material.icons.rounded.OilBarrel
import androidx.compose.material.icons.rounded.Speed
import androidx.compose.material.icons.rounded.Thermostat
import androidx.compose.material.icons.rounded.WaterDrop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allelio.app.obd.Kind

/**
 * onConnect goes to NotConnectedBanner, onOpenCar to CarStrip and onOpenErrors to the trouble-code
 * row; onOpenCar defaults to a no-op so callers may leave it out.
 */
@Composable
fun DashboardScreen(
    model: ObdViewModel,
    onConnect: () -> Unit,
    onOpenErrors: () -> Unit,
    onOpenCar: () -> Unit = {}
) {
    val context = LocalContext.current
    val accent = LocalAccent.current
    val settings = model.settings
    // Extra PIDs are polled only while the dashboard is on screen.
    DisposableEffect(Unit) {
        // PID 92 feeds the oil temperature tile below. Keying the effect on Unit runs it once per
        // entry into composition, and onDispose resets the list so those requests stop when the
        // screen leaves.
        model.setScreenPids(listOf(92, 15))
        onDispose { model.setScreenPids(emptyList()) }
    }
    // connected drives the pulsing dot, the rate text, the demo badge, the no-fuel-data hint and
    // the clean-scan confirmation.
    val connected = model.conn == ConnState.CONNECTED

    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                ScreenTitle(stringResource(R.string.tab_dash))
                // Live connection indicator + request rate.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Dot(if (connected) Pal.Ok else Pal.Dim, pulse = connected)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        if (connected) stringResource(R.string.connected_rate, model.requestsPerSec)
                        else stringResource(R.string.not_connected),
                        color = Pal.Muted, fontSize = 13.sp
                    )
                }
            }
            // The demo badge needs both demo mode and a live connection, so it disappears while
            // disconnected even in demo mode.
            if (model.isDemo && connected) {
                Text(
                    stringResource(R.string.demo),
                    Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(Pal.Warn.copy(alpha = 0.14f))
                        .border(1.dp, Pal.Warn.copy(alpha = 0.40f), RoundedCornerShape(10.dp))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    color = Pal.WarnText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
                )
            }
        }

        NotConnectedBanner(model, onConnect)
        CarStrip(model, onOpenCar)

        // BIG RPM GAUGE with the speed in its centre
        val rpm = model.live[12]?.value ?: 0.0
        // rpm falls back to 0.0 when PID 12 is absent so the gauge rests at zero, while speed
        // stays null so the centre shows a dash instead of a false zero.
        val speed = model.live[13]?.value
        // The scale widens once the needle passes 6500 rpm.
        val max = if (rpm > 6500.0) 8000.0 else 7000.0
        // clipToBounds keeps the gauge drawing inside the full-width box.
        Box(Modifier.fillMaxWidth().clipToBounds(), contentAlignment = Alignment.Center) {
            // Both fractions use the same max, so the 6000 rpm position moves with the scale. At
            // 3500 rpm, max is 7000, the needle fraction is 0.5 and 6000 sits at about 0.857. At
            // 7000 rpm, max is 8000, the needle fraction is 0.875 and 6000 sits at 0.75.
            ArcGauge((rpm / max).toFloat(), Modifier.fillMaxSize(), (6000.0 / max).toFloat())
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    unitOf(context, Kind.SPEED, settings),
                    color = Pal.Muted, fontSize = 13.sp, fontWeight = FontWeight.Medium
                )
                // Speed is converted to the unit chosen in settings and shown with no decimals. A
                // missing reading shows an em dash.
                Text(
                    speed?.let { convert(Kind.SPEED, it, settings).num(0) } ?: "\u2014",
                    color = Pal.Text, fontSize = 78.sp, fontWeight = FontWeight.Bold,
                    letterSpacing = (-2).sp
                )
                // The rpm chip is raw rpm with no unit conversion, tinted with the current accent
                // colour.
                Text(
                    "${rpm.num(0)} ${stringResource(R.string.u_rpm)}",
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .background(accent.tint.copy(alpha = 0.1f))
                        .border(1.dp, accent.tint.copy(alpha = 0.35f), RoundedCornerShape(50))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    color = accent.soft, fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                )
            }
        }

        // DASHBOARD TILES, laid out two per row.
        val tiles = mutableListOf<@Composable (Modifier) -> Unit>()
        // The bar maps 40 to 120 onto 0 to 1, so a reading of 80 gives 0.5. The danger check
        // compares the raw reading before convert, so the 105 threshold does not change with the
        // display unit.
        val coolant = model.live[5]?.value
        tiles.add { modifier ->
            Tile(
                modifier, Icons.Rounded.Thermostat, stringResource(R.string.t_coolant),
                coolant?.let { convert(Kind.TEMP, it, settings).num(0) },
                unitOf(context, Kind.TEMP, settings),
                fraction = coolant?.let { ((it - 40.0) / 80.0).toFloat() },
                danger = coolant != null && coolant > 105.0
            )
        }
        // The voltage thresholds pick the sub line: 13.2 and above is charging (green), 12.2 up to
        // 13.2 is engine off (muted), and below 12.2 is low (red). For example, 12.6 gives engine
        // off. A null voltage gives an empty sub, so Tile fills that slot with a spacer.
        val voltage = model.voltage
        tiles.add { modifier ->
            val (state, color) = when {
                voltage == null -> "" to Pal.Muted
                voltage >= 13.2 -> stringResource(R.string.v_charging) to Pal.Ok
                voltage >= 12.2 -> stringResource(R.string.v_engine_off) to Pal.Muted
                else -> stringResource(R.string.v_low) to Pal.Danger
            }
            Tile(
                modifier, Icons.Rounded.ElectricBolt, stringResource(R.string.battery),
                voltage?.num(1), stringResource(R.string.u_v),
                sub = state, subColor = color
            )
        }
        // Load is shown as a percent, and the bar fraction is load / 100, so 45 gives 0.45.
        val load = model.live[4]?.value
        tiles.add { modifier ->
            Tile(
                modifier, Icons.Rounded.Speed, stringResource(R.string.t_load),
                load?.num(0), "%",
                fraction = load?.let { (it / 100.0).toFloat() }
            )
        }
        // Above 3 on the raw speed value, consumption is per distance. Otherwise the raw hourly
        // rate is shown, which avoids dividing by a near-zero speed. With speed 60 and 6 L/h, the
        // km/L branch gives 60 / 6 = 10.0 and the L/100 branch gives 6 / 60 * 100 = 10.0. The
        // coerceAtLeast(0.01) keeps a zero fuel rate from dividing by zero.
        tiles.add { modifier ->
            val fuelLph = model.fuelLph()
            val speedVal = speed ?: 0.0
            val (value, unit) = when {
                fuelLph == null -> null to ""
                speedVal > 3.0 -> if (settings.kmPerL) {
                    (speedVal / fuelLph.coerceAtLeast(0.01)).num(1) to stringResource(R.string.u_kmpl)
                } else {
                    (fuelLph / speedVal * 100.0).num(1) to stringResource(R.string.u_l100)
                }
                else -> fuelLph.num(1) to stringResource(R.string.u_lph)
            }
            // The sub line prefers the trip average from economy, using the pair's first element.
            // With no average, it shows the no-fuel-data hint only when connected and no fuel rate
            // is available, and otherwise stays empty.
            val average = economy(context, model.tripLiters, model.tripKm, settings)
            Tile(
                modifier, Icons.Rounded.LocalGasStation, stringResource(R.string.t_consumption),
                value, unit,
                sub = average?.let { stringResource(R.string.avg_value, it.first) }
                    ?: if (fuelLph == null && connected) stringResource(R.string.no_fuel_data) else ""
            )
        }
        // 0x2F: fuel tank level in percent.
        val fuelLevel = model.live[47]
        // The fuel tile is added only once PID 47 has a reading, so the tile count and the row
        // layout vary. Below 10 percent the tile turns red.
        if (fuelLevel != null) {
            tiles.add { modifier ->
                Tile(
                    modifier, Icons.Rounded.WaterDrop, stringResource(R.string.pid_fuel_level),
                    fuelLevel.value.num(0), "%",
                    fraction = (fuelLevel.value / 100.0).toFloat(),
                    danger = fuelLevel.value < 10.0
                )
            }
        }
        val oilTemp = model.live[92]
        // The oil tile likewise appears only after PID 92 reports. It has no bar, and its 130
        // danger threshold is checked on the raw, unconverted value.
        if (oilTemp != null) {
            tiles.add { modifier ->
                Tile(
                    modifier, Icons.Rounded.OilBarrel, stringResource(R.string.pid_oil_temp),
                    convert(Kind.TEMP, oilTemp.value, settings).num(0),
                    unitOf(context, Kind.TEMP, settings),
                    danger = oilTemp.value > 130.0
                )
            }
        }
        // chunked(2) makes rows of two, so five tiles give rows of 2, 2 and 1. IntrinsicSize.Min,
        // together with fillMaxHeight on each tile, makes both cards in a row as tall as the
        // taller one.
        tiles.chunked(2).forEach { row ->
            Row(
                Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // weight(1f) splits the row width evenly between the tiles.
                row.forEach { tile -> tile(Modifier.weight(1f).fillMaxHeight()) }
                // Keep a lone last tile at half width.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }

        // Stored + pending trouble codes, or a confirmation after a clean scan.
        val errorCount = model.stored.size + model.pending.size
        // The plural resource gets errorCount both as the quantity that selects the form and as
        // the format argument. The whole row is the tap target for onOpenErrors.
        if (errorCount > 0) {
            val shape = RoundedCornerShape(16.dp)
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(
                        Brush.horizontalGradient(
                            listOf(Pal.Warn.copy(alpha = 0.16f), Pal.Warn.copy(alpha = 0.04f))
                        )
                    )
                    .border(1.dp, Pal.Warn.copy(alpha = 0.45f), shape)
                    .bouncy(onClick = onOpenErrors)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Rounded.Error, null, Modifier.size(22.dp), tint = Pal.Warn)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        pluralStringResource(R.plurals.n_errors, errorCount, errorCount),
                        color = Pal.Text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        stringResource(R.string.tap_to_view),
                        color = Pal.WarnText, fontSize = 12.sp, fontWeight = FontWeight.Medium
                    )
                }
                Icon(Icons.Rounded.ChevronRight, null, Modifier.size(16.dp), tint = Pal.WarnText)
            }
        } else if (connected && model.lastScan > 0L) {
            // This confirmation needs a live connection and a lastScan above zero, so it never
            // shows before a scan has been recorded. Unlike the warning row, it is not clickable.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Pal.Ok.copy(alpha = 0.08f))
                    .border(1.dp, Pal.Ok.copy(alpha = 0.35f), RoundedCornerShape(16.dp))
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Rounded.Check, null, Modifier.size(22.dp), tint = Pal.Ok)
                Spacer(Modifier.width(12.dp))
                Text(
                    stringResource(R.string.no_errors_short),
                    color = Pal.OkText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                )
            }
        }
        // This spacer adds 4dp of bottom space on top of the column's 14dp spacing.
        Spacer(Modifier.height(4.dp))
    }
}

// Dense dashboard tile: label+icon small, a hero number, optional unit, and
// below it an optional thin progress bar for bounded values or a sub line.
// Flags itself (red) when the value looks unhealthy (hot coolant or oil,
// near-empty tank).
@Composable
private fun Tile(
    modifier: Modifier,
    icon: ImageVector,
    label: String,
    value: String?,
    unit: String,
    fraction: Float? = null,
    sub: String = "",
    subColor: Color = Pal.Muted,
    danger: Boolean = false
) {
    val accent = LocalAccent.current
    // danger recolours the card border, the icon, the number and the progress bar together.
    DarkCard(modifier, if (danger) Pal.Danger.copy(alpha = 0.6f) else Pal.Line) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                icon, null, Modifier.size(18.dp),
                tint = if (danger) Pal.Danger else accent.tint
            )
            Spacer(Modifier.width(8.dp))
            Text(
                label, color = Pal.Muted, fontSize = 13.sp, fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis, maxLines = 1
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            buildAnnotatedString {
                // A null value shows an em dash. The unit span is appended only when there is a
                // value and a non-empty unit, so a missing reading never shows a stray unit.
                append(value ?: "\u2014")
                if (value != null && unit.isNotEmpty()) {
                    withStyle(SpanStyle(color = Pal.Muted, fontSize = 15.sp, fontWeight = FontWeight.Medium)) {
                        append(" $unit")
                    }
                }
            },
            color = if (danger) Pal.DangerText else Pal.Text,
            fontSize = 28.sp, fontWeight = FontWeight.Bold, maxLines = 1
        )
        Spacer(Modifier.height(8.dp))
        // fraction takes precedence over sub, so a tile given both shows only the bar. With
        // neither, a 6dp spacer keeps the bottom slot from being empty.
        when {
            fraction != null -> ProgressBar(fraction, color = if (danger) Pal.Danger else null)
            sub.isNotEmpty() -> Text(
                sub, color = subColor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis, maxLines = 2
            )
            else -> Spacer(Modifier.height(6.dp))
        }
    }
}
