/*
 * Builds the car identification page, a compact car strip, the diagnostics page and the findings
 * card, plus helpers that turn a CarSpec's raw strings and finding keys into localized text. The
 * composables read ObdViewModel state on every recomposition: activeCar, conn, identBusy, dtcBusy,
 * lastScan, findings and readiness. User actions go back to the model through identify, scanCodes
 * or quickConnect. specRows and specSummary both read the same CarSpec fields: the first builds
 * the label/value table and drops empty values, and the second joins a few fields into one
 * subtitle. findingRes maps a finding key to a title and text resource pair, and any unknown key
 * falls back to one default pair.
 */
package com.allelio.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allelio.app.obd.Finding
import java.util.Locale

/**
 * The identify button is enabled when no identification is running and either a link is up or a
 * quick connect is possible. For example, with identBusy false, conn IDLE and canQuickConnect
 * true, the button is enabled and the tap goes to model.identify().
 */
@Composable
fun ColumnScope.CarInfoPage(model: ObdViewModel, onOpen: () -> Unit = {}) {
    val context = LocalContext.current
    val activeCar = model.activeCar
    val spec = activeCar?.spec
    // Computed once per recomposition; it decides both whether the buttons are enabled and whether
    // a protocol name reaches specRows.
    val connected = model.conn == ConnState.CONNECTED
    GlossButton(
        stringResource(R.string.identify_btn), Modifier.fillMaxWidth(), Icons.Rounded.Search,
        enabled = !model.identBusy && (connected || model.canQuickConnect), height = 54.dp,
    ) { model.identify() }
    if (model.identBusy) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(18.dp), color = LocalAccent.current.tint, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
            Text(stringResource(R.string.ident_busy), color = Pal.Muted, fontSize = 14.sp)
        }
    }
    // Both the car and its spec must be present, so a known car that has not been identified yet
    // still shows the ident_none card.
    if (activeCar == null || spec == null) {
        InfoCard(stringResource(R.string.ident_none))
    } else {
        Text(activeCar.name, color = Pal.Text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // When not connected, an empty protocol name is passed, and specRows' add drops the
        // protocol row.
        GroupBox {
            // One row per spec entry, with a divider before every row but the first
            specRows(context, spec, activeCar.vin, if (connected) model.protocolName else "").forEachIndexed { index, (label, value) ->
                if (index > 0) RowDivider()
                // Label and value split the row width 0.42 to 0.58, so long values wrap inside
                // their own column.
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp)) {
                    Text(label, Modifier.weight(0.42f), color = Pal.Muted, fontSize = 14.sp)
                    Spacer(Modifier.width(10.dp))
                    Text(value, Modifier.weight(0.58f), color = Pal.Text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
        if (spec.online) Text(stringResource(R.string.ident_online), color = Pal.OkText, fontSize = 12.sp)
        // The details button needs both make and model to be non-empty; what it opens is left to
        // the caller's onOpen.
        if (spec.make.isNotEmpty() && spec.model.isNotEmpty()) {
            GlossButton(
                stringResource(R.string.cf_open), Modifier.fillMaxWidth(), Icons.Rounded.Info, BtnStyle.Outline,
                height = 50.dp, onClick = onOpen,
            )
        }
    }
    // The note is shown in every state, below either the card or the spec table.
    Text(stringResource(R.string.ident_note), color = Pal.Faint, fontSize = 12.sp)
}

/**
 * Shows nothing at all when there is no active car, so callers can place it without a null check
 * of their own.
 */
@Composable
fun CarStrip(model: ObdViewModel, onClick: () -> Unit) {
    val context = LocalContext.current
    val accent = LocalAccent.current
    val car = model.activeCar ?: return
    // The demo car is only shown while connected
    if (car.id == "demo" && model.conn != ConnState.CONNECTED) return
    val spec = car.spec
    DarkCard(Modifier.fillMaxWidth(), pad = 12.dp, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.DirectionsCar, null, Modifier.size(24.dp), tint = accent.tint)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(car.name, color = Pal.Text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
                // Subtitle choice: while identifying, the busy text; with a spec, its summary, or
                // the identify label if the summary is empty; with no spec, the identify label.
                val subtitle = if (model.identBusy) stringResource(R.string.ident_busy)
                else if (spec != null) specSummary(context, spec).ifEmpty { stringResource(R.string.identify_btn) }
                else stringResource(R.string.identify_btn)
                Text(subtitle, color = Pal.Muted, fontSize = 13.sp, maxLines = 2)
            }
            // The trailing spinner replaces the chevron for as long as identBusy stays true.
            if (model.identBusy) {
                CircularProgressIndicator(Modifier.size(18.dp), color = accent.tint, strokeWidth = 2.dp)
            } else {
                Icon(Icons.Rounded.ChevronRight, null, Modifier.size(16.dp), tint = accent.soft)
            }
        }
    }
}

/**
 * A single button scans for codes when connected and otherwise starts a quick connect. It is
 * disabled while dtcBusy is set, or when there is neither a link nor a saved adapter to reach.
 */
@Composable
fun ColumnScope.DiagPage(model: ObdViewModel) {
    val connected = model.conn == ConnState.CONNECTED
    FindingsCard(model)
    GlossButton(
        stringResource(R.string.scan), Modifier.fillMaxWidth(), Icons.Rounded.Search,
        enabled = !model.dtcBusy && (connected || model.canQuickConnect), height = 52.dp,
    ) {
        if (connected) model.scanCodes() else model.quickConnect()
    }
}

@Composable
private fun FindingRow(context: Context, finding: Finding) {
    Row {
        Box(Modifier.padding(top = 6.dp)) {
            // Current severe findings get a pulsing dot
            Dot(levelColor(finding.level, finding.past), 10.dp, pulse = !finding.past && finding.level >= 3)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            val title = findingTitle(context, finding.key)
            // Past findings get the diag_past suffix after the title and a muted title colour.
            val pastSuffix = if (finding.past) "" + stringResource(R.string.diag_past) else ""
            Text(
                title + pastSuffix, color = if (finding.past) Pal.Muted else Pal.Text,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            )
            Text(findingText(context, finding.key), Modifier.padding(top = 2.dp), color = Pal.Muted, fontSize = 13.sp)
            // The codes line appears only when the finding carries codes, joined with ", ". For
            // example, two codes give one line listing both.
            if (finding.codes.isNotEmpty()) {
                Text(
                    stringResource(R.string.diag_codes, finding.codes.joinToString(", ")), Modifier.padding(top = 2.dp),
                    color = Pal.Faint, fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * A lastScan of 0 means no scan has run yet. In that case nothing more is drawn, and showEmpty
 * only controls whether the placeholder card appears.
 */
@Composable
fun FindingsCard(model: ObdViewModel, showEmpty: Boolean = true) {
    val context = LocalContext.current
    if (model.lastScan == 0L) {
        if (showEmpty) InfoCard(stringResource(R.string.diag_none))
        return
    }
    val findings = model.findings
    // Only current findings at level 3 or above count as severe; past ones never turn the border
    // red.
    val hasSevere = findings.any { !it.past && it.level >= 3 }
    // MIL is lit although no codes were found
    val milWithoutCodes = findings.isEmpty() && model.readiness?.milOn == true
    // Border priority: MIL without codes gives warn, then no findings gives ok, then any severe
    // finding gives danger, and anything else gives warn. With no findings and readiness null,
    // milOn == true is false, so the border is ok.
    val borderColor = if (milWithoutCodes) Pal.Warn.copy(alpha = 0.4f)
    else if (findings.isEmpty()) Pal.Ok.copy(alpha = 0.4f)
    else if (hasSevere) Pal.Danger.copy(alpha = 0.45f)
    else Pal.Warn.copy(alpha = 0.4f)
    DarkCard(Modifier.fillMaxWidth(), borderColor, Brush.verticalGradient(listOf(Color(0xFF131C30), Color(0xFF111A2C)))) {
        Text(stringResource(R.string.diag_title), color = Pal.Text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        if (milWithoutCodes) {
            Text(stringResource(R.string.diag_mil_nocodes), color = Pal.WarnText, fontSize = 14.sp)
        } else if (findings.isEmpty()) {
            Text(stringResource(R.string.diag_ok), color = Pal.OkText, fontSize = 14.sp)
        }
        // Findings are drawn in the order the model holds them, with 12 dp between rows.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            findings.forEach { FindingRow(context, it) }
        }
        Spacer(Modifier.height(10.dp))
        Text(stringResource(R.string.diag_scope), color = Pal.Faint, fontSize = 12.sp)
    }
}

/**
 * Known body keys map to string resources; any other value is shown unchanged.
 */
fun bodyText(context: Context, body: String): String = when (body) {
    "" -> context.getString(R.string.body_van)
    "mixto" -> context.getString(R.string.body_mixto)
    "minibus" -> context.getString(R.string.body_minibus)
    else -> body
}

/**
 * A value that does not parse as an integer is returned as it is. A numeric value fills disp_fmt,
 * with the raw integer string as the second argument.
 */
fun displacementText(context: Context, cc: String): String {
    val value = cc.toIntOrNull() ?: return cc
    val liters = String.format(Locale.getDefault(), "", value / 1000.0)
    return context.getString(R.string.disp_fmt, liters, value.toString())
}

// Title and text resources for a finding key
private fun findingRes(key: String): Pair<Int, Int> = when (key) {
    "air" -> R.string.d_air_t to R.string.d_air_x
    "boost" -> R.string.d_boost_t to R.string.d_boost_x
    "cooling" -> R.string.d_cooling_t to R.string.d_cooling_x
    "egr" -> R.string.d_egr_t to R.string.d_egr_x
    "exhaust" -> R.string.d_exhaust_t to R.string.d_exhaust_x
    "fuel" -> R.string.d_fuel_t to R.string.d_fuel_x
    "gearbox" -> R.string.d_gearbox_t to R.string.d_gearbox_x
    "glow" -> R.string.d_glow_t to R.string.d_glow_x
    "injector" -> R.string.d_injector_t to R.string.d_injector_x
    "limp" -> R.string.d_limp_t to R.string.d_limp_x
    "misfire" -> R.string.d_misfire_t to R.string.d_misfire_x
    "mixture" -> R.string.d_mixture_t to R.string.d_mixture_x
    "pedal" -> R.string.d_pedal_t to R.string.d_pedal_x
    "power" -> R.string.d_power_t to R.string.d_power_x
    "sensor" -> R.string.d_sensor_t to R.string.d_sensor_x
    "speed" -> R.string.d_speed_t to R.string.d_speed_x
    else -> R.string.d_can_t to R.string.d_can_x
}

/**
 * Both helpers go through findingRes, so an unknown key gets the default title and text pair
 * rather than failing.
 */
fun findingText(context: Context, key: String): String = context.getString(findingRes(key).second)

fun findingTitle(context: Context, key: String): String = context.getString(findingRes(key).first)

/**
 * Known fuel keys are localized; anything else passes through, and an empty fuel stays empty, so
 * specRows' add drops it.
 */
fun fuelText(context: Context, fuel: String): String = when (fuel) {
    "cng" -> context.getString(R.string.fuel_cng)
    "diesel" -> context.getString(R.string.fuel_diesel)
    "electric" -> context.getString(R.string.fuel_electric)
    "flex" -> context.getString(R.string.fuel_flex)
    "hybrid" -> context.getString(R.string.fuel_hybrid)
    "lpg" -> context.getString(R.string.fuel_lpg)
    "petrol" -> context.getString(R.string.fuel_petrol)
    else -> fuel
}

/**
 * Past always wins, so a past level-3 finding is dim. Otherwise level 3 and above is danger, level
 * 2 is warn, and every lower level gets the fixed blue.
 */
private fun levelColor(level: Int, past: Boolean): Color {
    if (past) return Pal.Dim
    if (level >= 3) return Pal.Danger
    return if (level == 2) Pal.Warn else Color(0xFF7FA8D8)
}

/**
 * Rows come out in a fixed order. Every row except year and VIN goes through add, so empty values
 * leave no row behind.
 */
fun specRows(context: Context, spec: CarSpec, vin: String, protocolName: String): List<Pair<String, String>> {
    val rows = ArrayList<Pair<String, String>>()
    // Adds a labelled row only when the value is not empty
    fun add(labelRes: Int, value: String) {
        if (value.isNotEmpty()) rows.add(context.getString(labelRes) to value)
    }
    add(R.string.f_make, spec.make)
    add(R.string.f_model, spec.model)
    // Year is the one spec field always shown; an empty year becomes the year_unknown text instead
    // of being dropped.
    rows.add(context.getString(R.string.f_year) to spec.year.ifEmpty { context.getString(R.string.year_unknown) })
    add(R.string.f_engine, spec.engine)
    // Only a non-empty displacement is formatted; an empty one becomes "" and add skips it.
    add(R.string.f_displacement, if (spec.displacement.isNotEmpty()) displacementText(context, spec.displacement) else "")
    add(R.string.f_fuel, fuelText(context, spec.fuel))
    // Power appears only when its raw value contains '|'. The first two split parts then fill
    // power_fmt, and wheelbase below follows the same rule with size_fmt.
    if ('|' in spec.power) {
        val parts = spec.power.split(*charArrayOf())
        add(R.string.f_power, context.getString(R.string.power_fmt, parts[0], parts[1]))
    }
    add(R.string.f_body, bodyText(context, spec.body))
    if ('|' in spec.wheelbase) {
        val parts = spec.wheelbase.split(*charArrayOf())
        add(R.string.f_size, context.getString(R.string.size_fmt, parts[0], parts[1]))
    }
    add(R.string.f_drive, spec.drive)
    add(R.string.f_gearbox, spec.gearbox)
    // The country code becomes a country name in the device's default locale, through a Locale
    // built with no language.
    add(R.string.f_country, if (spec.country.isNotEmpty()) Locale("", spec.country).getDisplayCountry(Locale.getDefault()) else "")
    if (vin.isNotEmpty()) rows.add("" to vin)
    add(R.string.f_ecu, spec.ecuName)
    add(R.string.f_ecu_part, spec.ecuPart)
    add(R.string.f_calibration, spec.calibration)
    add(R.string.f_obd, spec.obdStd)
    // The protocol row is present only when the caller passes a non-empty name.
    add(R.string.report_protocol, protocolName)
    return rows
}

/**
 * Parts come in the order displacement, fuel, engine, year. A non-numeric displacement is kept as
 * written, and a numeric one gets the u_l unit appended.
 */
fun specSummary(context: Context, spec: CarSpec): String {
    val displacement = spec.displacement.takeIf { it.isNotEmpty() }?.let { d ->
        val cc = d.toIntOrNull() ?: return@let d
        String.format(Locale.getDefault(), "", cc / 1000.0) + " " + context.getString(R.string.u_l)
    }
    val fuel = spec.fuel.takeIf { it.isNotEmpty() }?.let { fuelText(context, it) }
    // Joins the non-empty parts
    return listOfNotNull(displacement, fuel, spec.engine.takeIf { it.isNotEmpty() }, spec.year.takeIf { it.isNotEmpty() })
        .joinToString("")
}
