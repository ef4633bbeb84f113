/*
 * Builds the ECU screen from an ObdViewModel: a progress row while a connection is being set up, a
 * card listing the detected ECUs, a busy row while ECUs are read on a live link, and a rescan
 * button. EcuPage reads the connection state, stage text, ECU list and busy flags, then passes the
 * model to EcuCard. EcuCard's content draws a header, then one row per ECU, the bus name, the read
 * steps through StepRow and a closing note. The card's expanded flag is remembered state that the
 * header click, the chevron and the body all read. The String helpers ecuDetail, ecuKindText,
 * stepTitle and stepValue turn model values into localized text outside composition.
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
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Memory
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allelio.app.obd.Ecu
import com.allelio.app.obd.ReadStep

// Display order of the read steps on the ECU card
private val stepOrder = listOf("live", "vin", "obd", "kwp", "part", "cal")

/**
 * Draws the card only when the model has at least one ECU; an empty list draws nothing and
 * returns early.
 */
@Composable
fun EcuCard(model: ObdViewModel, collapsible: Boolean) {
    // Context and accent are read once here and used by the card's content.
    val context = LocalContext.current
    val accent = LocalAccent.current
    val ecus = model.ecus
    if (ecus.isEmpty()) return
    // A collapsible card starts collapsed. Only a collapsible card gets the toggle handler, so a
    // card built with collapsible false keeps its first value. expanded is the one flag shared by
    // the click toggle, the chevron and the body.
    var expanded by rememberSaveable { mutableStateOf(!collapsible) }
    DarkCard(
        Modifier.fillMaxWidth(),
        brush = Brush.verticalGradient(listOf(Color(0xFF121B2E), Color(0xFF10182A))),
        pad = 14.dp,
        // Only a collapsible card gets a click handler; otherwise onClick stays null.
        onClick = if (collapsible) ({ expanded = !expanded }) else null,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.Memory, null, Modifier.size(22.dp), tint = accent.tint)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                // The count comes from ecus.size, so it always matches the number of ECU rows drawn
                // below.
                Text(stringResource(R.string.ecu_found, ecus.size), color = Pal.Text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The summary line appears only while a collapsible card is collapsed. It joins the
                // ECUs with ", ".
                if (collapsible && !expanded) {
                    Text(ecus.joinToString(", ") { ecuLabel(context, it) }, color = Pal.Muted, fontSize = 13.sp, maxLines = 2)
                }
            }
            // The chevron icon follows the current expanded value and uses the accent's soft
            // tint; a card that is not collapsible gets no chevron.
            if (collapsible) {
                Icon(if (expanded) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore, null, Modifier.size(22.dp), tint = accent.soft)
            }
        }
        // A collapsed card shows only the header row
        if (!expanded) return@DarkCard
        Spacer(Modifier.height(10.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // One row per ECU in list order: a dot in the ok colour, then the kind text from
            // ecuKindText, then a detail line from ecuDetail.
            ecus.forEach { ecu ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Dot(Pal.Ok, 10.dp, pulse = true)
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(ecuKindText(context, ecu.kind), color = Pal.Text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        val detail = ecuDetail(context, ecu)
                        // When ecuDetail returns an empty string no detail line is drawn, and the row
                        // shows only the kind.
                        if (detail.isNotEmpty()) Text(detail, color = Pal.Muted, fontSize = 13.sp)
                    }
                }
            }
        }
        // The bus line appears only when the protocol name is not empty. It is the ecu_bus
        // label, ": ", and the name.
        if (model.protocolName.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text(stringResource(R.string.ecu_bus) + ": " + model.protocolName, color = Pal.Muted, fontSize = 13.sp)
        }
        // Steps are ranked by the position of their key in stepOrder. Example: keys cal, xyz and
        // vin give indices 5, -1 and 1, so the order is xyz, vin, cal.
        val sortedSteps = model.readSteps.sortedWith(compareBy { stepOrder.indexOf(it.key) })
        // With no read steps the whole steps section, including its ecu_how heading, is left
        // out.
        if (sortedSteps.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.ecu_how), color = Pal.Text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                sortedSteps.forEach { StepRow(context, it) }
            }
        }
        Spacer(Modifier.height(10.dp))
        // The ecu_note text is drawn in the faint colour at the end of every expanded card,
        // after the optional bus and step sections.
        Text(stringResource(R.string.ecu_note), color = Pal.Faint, fontSize = 12.sp)
    }
}

/**
 * Label for one ECU: the localized kind, followed by the pieces " ($", the address and ")"
 * when the address is not empty, and by "" otherwise.
 */
private fun ecuLabel(context: Context, ecu: Ecu): CharSequence =
    ecuKindText(context, ecu.kind) + (if (ecu.addr.isNotEmpty()) " (\$${ecu.addr})" else "")

/**
 * Lays out the page from top to bottom. While connecting it shows a progress row. Next comes
 * either the ECU card or an empty-state message, then a busy row while ECUs are read on a live
 * link, then the rescan button.
 */
@Composable
fun ColumnScope.EcuPage(model: ObdViewModel) {
    // connecting covers both CONNECTING and INIT, while connected means only CONNECTED;
    // any other state counts as neither.
    val connected = model.conn == ConnState.CONNECTED
    val connecting = model.conn == ConnState.CONNECTING || model.conn == ConnState.INIT
    // Progress row: a spinner in the accent tint next to the stage text.
    if (connecting) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(18.dp), color = LocalAccent.current.tint, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
            // An empty stage falls back to the connecting_short string, so the row always has
            // text.
            Text(model.stage.ifEmpty { stringResource(R.string.connecting_short) }, color = Pal.Muted, fontSize = 14.sp)
        }
    }
    // With no ECUs, the ecu_none message is shown only when not connecting, so a
    // connection in progress shows just the progress row.
    if (model.ecus.isEmpty()) {
        if (!connecting) InfoCard(stringResource(R.string.ecu_none))
    } else {
        // The card here is never collapsible, so it starts expanded and stays that way.
        EcuCard(model, false)
    }
    // The busy row needs both dtcBusy and CONNECTED; being busy while not connected shows
    // nothing.
    if (model.dtcBusy && connected) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(18.dp), color = LocalAccent.current.tint, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
            Text(stringResource(R.string.stg_ecus), color = Pal.Muted, fontSize = 14.sp)
        }
    }
    // Rescan is enabled only when no read is busy, no connection is being set up, and
    // either the link is up or quick connect is possible. Example: disconnected with
    // canQuickConnect true gives enabled; connected while dtcBusy gives disabled.
    val rescanEnabled = !(model.dtcBusy || connecting || (!connected && !model.canQuickConnect))
    GlossButton(
        stringResource(R.string.ecu_rescan), Modifier.fillMaxWidth(), Icons.Rounded.Refresh,
        enabled = rescanEnabled, height = 52.dp,
    ) { model.rescanEcus() }
}

/**
 * Draws one read step: a status icon chosen by state, the localized title, and a value line
 * when stepValue returns text.
 */
@Composable
private fun StepRow(context: Context, step: ReadStep) {
    // State 0 maps to the remove icon in the muted colour and 1 to the check icon in the
    // ok colour. Every other value, negative or above 1, maps to the close icon in the
    // dim colour.
    val (icon, color) = when (step.state) {
        0 -> Icons.Rounded.Remove to Pal.Muted
        1 -> Icons.Rounded.Check to Pal.Ok
        else -> Icons.Rounded.Close to Pal.Dim
    }
    Row {
        Box(Modifier.padding(top = 1.dp)) {
            Icon(icon, null, Modifier.size(18.dp), tint = color)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // A step with a negative state gets a muted title; any other state gets the normal
            // text colour.
            Text(
                stepTitle(context, step.key), color = if (step.state < 0) Pal.Muted else Pal.Text,
                fontSize = 14.sp, fontWeight = FontWeight.Medium,
            )
            val value = stepValue(context, step)
            // No value line is drawn when stepValue is empty, which happens for a key that falls
            // through to text when that text is empty. The value is in okText when state > 0
            // and faint otherwise.
            if (value.isNotEmpty()) {
                Text(value, color = if (step.state > 0) Pal.OkText else Pal.Faint, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Builds an ECU's detail line from up to two parts: the address as ecu_addr with a "$" prefix,
 * and the pid count as ecu_pids. Both are joined, address first, with the separator " · ".
 * Example: address "10" and 12 pids give the ecu_addr text for "$10" and the ecu_pids text for 12.
 */
fun ecuDetail(context: Context, ecu: Ecu): String = listOfNotNull(
    // An empty address becomes null, so no address part is built.
    ecu.addr.takeIf { it.isNotEmpty() }?.let { context.getString(R.string.ecu_addr, "\$" + it) },
    // A pid count of 0 or below is treated as missing and leaves no pids part.
    ecu.pids.takeIf { it > 0 }?.let { context.getString(R.string.ecu_pids, it) },
).joinToString(" \u00b7 ")

/**
 * Maps a kind code to a localized name. "abs", "engine" and "gearbox" have their own strings;
 * any other value gets ecu_other.
 */
fun ecuKindText(context: Context, kind: String): String = context.getString(
    when (kind) {
        "abs" -> R.string.ecu_abs
        "engine" -> R.string.ecu_engine
        "gearbox" -> R.string.ecu_gearbox
        else -> R.string.ecu_other
    }
)

/**
 * Maps a step key to its title. "cal" and every key not listed share the default rs_cal
 * string, so a new key shows that title until it gets its own case.
 */
fun stepTitle(context: Context, key: String): String = context.getString(
    when (key) {
        "kwp" -> R.string.rs_kwp
        "obd" -> R.string.rs_obd
        "vin" -> R.string.rs_vin
        "live" -> R.string.rs_live
        "part" -> R.string.rs_part
        else -> R.string.rs_cal
    }
)

/**
 * The order of checks matters. A negative state gives rs_no_answer for every key before the
 * key is looked at, so a failed "live" step never shows a pid count. Otherwise "live" shows n
 * with ecu_pids. "obd" and "kwp" give rs_no_codes at state 0, and otherwise rs_codes for n
 * plus rs_archive for m when m is positive, joined with ", ". Any other key returns text.
 * Example: "obd" with state 1, n 3 and m 0 gives only the codes part for 3.
 */
fun stepValue(context: Context, step: ReadStep): String = when {
    step.state < 0 -> context.getString(R.string.rs_no_answer)
    step.key == "live" -> context.getString(R.string.ecu_pids, step.n)
    step.key == "obd" || step.key == "kwp" ->
        if (step.state == 0) context.getString(R.string.rs_no_codes)
        else listOfNotNull(
            context.getString(R.string.rs_codes, step.n),
            // An archive count of 0 or below leaves no archive part.
            step.m.takeIf { it > 0 }?.let { context.getString(R.string.rs_archive, it) },
        ).joinToString(", ")
    // Keys other than live, obd and kwp return the step's own text as is.
    else -> step.text
}
