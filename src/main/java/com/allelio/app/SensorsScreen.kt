/*
 * Shows live sensor readings: while the screen is composed it registers every PID code with the
 * view model and clears that set on leaving. The list comes from Pids.all, narrowed to
 * model.supported once the car has reported any. A non-blank search replaces the whole view with
 * name matches; otherwise favourites come first, then one section per PidGroup. SensorRows draws
 * each row from model.live and model.settings, and its star changes the favourites through
 * updateSettings, so every list recomposes from the same settings.
 */
package com.allelio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FiberManualRecord
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allelio.app.obd.Pid
import com.allelio.app.obd.PidGroup
import com.allelio.app.obd.Pids

// Live PID values by group, with favourites on top, a name search and CSV recording.
@Composable
fun SensorsScreen(model: ObdViewModel, onConnect: () -> Unit) {
    val context = LocalContext.current
    val settings = model.settings
    // rememberSaveable keeps the search text through configuration changes such as rotation.
    var query by rememberSaveable { mutableStateOf("") }
    val connected = model.conn == ConnState.CONNECTED
    // Every sensor is polled while this screen shows; the car's unsupported ones are skipped.
    DisposableEffect(Unit) {
        // Keyed on Unit, the effect runs once each time the screen enters composition, not on
        // every recomposition; without onDispose the full list would stay registered after the
        // screen is gone.
        model.setScreenPids(Pids.all.map { it.code })
        onDispose { model.setScreenPids(emptyList()) }
    }
    // Before the car has reported its PIDs every registered one is listed.
    val pids = Pids.all.filter { model.supported.isEmpty() || it.code in model.supported }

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
                ScreenTitle(stringResource(R.string.tab_sensors))
                if (model.supported.isNotEmpty()) {
                    // Shown only after the car has reported its PIDs, so an empty set never shows
                    // as zero available.
                    Text(stringResource(R.string.n_available, model.supported.size), color = Pal.muted, fontSize = 13.sp)
                }
            }
            // Recording needs a live link; stopping writes the CSV.
            if (model.recording) {
                // Stop has no enabled condition, so a recording can be ended even after the link
                // drops.
                GlossButton(stringResource(R.string.stop_rec), icon = Icons.Rounded.Stop, style = BtnStyle.Danger, height = 42.dp) {
                    model.stopRecording()
                }
            } else {
                // Start is disabled unless the connection state is CONNECTED.
                GlossButton(stringResource(R.string.record), icon = Icons.Rounded.FiberManualRecord, style = BtnStyle.Outline,
                    enabled = connected, height = 42.dp) { model.startRecording() }
            }
        }

        NotConnectedBanner(model, onConnect)

        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.search_sensor)) },
            leadingIcon = { Icon(Icons.Rounded.Search, null) },
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
        )

        // A query of only spaces counts as blank and keeps the grouped view; matching trims it, so
        // " rpm " looks for "rpm" in any case.
        if (query.isNotBlank()) {
            // Search matches the sensor name in the current language.
            val hits = pids.filter { context.getString(it.name).contains(query.trim(), ignoreCase = true) }
            // With no hits nothing is drawn, not even an empty card.
            if (hits.isNotEmpty()) GroupBox { SensorRows(model, hits) }
        } else {
            SectionLabel(stringResource(R.string.favorites))
            // Favourites are stored as codes and are not filtered by model.supported, so a
            // favourite the car lacks still shows; codes Pids.get cannot resolve are dropped.
            val favorites = settings.favorites.mapNotNull { Pids.get(it) }
            if (favorites.isEmpty()) InfoCard(stringResource(R.string.fav_empty))
            else GroupBox { SensorRows(model, favorites) }

            // Sections follow the PidGroup declaration order, and a group with no listed PIDs gets
            // no heading.
            PidGroup.entries.forEach { group ->
                val inGroup = pids.filter { it.group == group }
                if (inGroup.isNotEmpty()) {
                    SectionLabel(stringResource(group.title))
                    GroupBox { SensorRows(model, inGroup) }
                }
            }
        }
        Spacer(Modifier.height(4.dp))
    }
}

@Composable
private fun SensorRows(model: ObdViewModel, pids: List<Pid>) {
    val context = LocalContext.current
    val accent = LocalAccent.current
    val settings = model.settings
    pids.forEachIndexed { i, pid ->
        if (i > 0) RowDivider()
        val fav = pid.code in settings.favorites
        Row(Modifier.fillMaxWidth().padding(start = 14.dp, end = 4.dp, top = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(pid.name), Modifier.weight(1f), color = Pal.text, fontSize = 15.sp)
            // Null both when the PID has no entry in model.live and when its entry holds no value.
            val value = model.live[pid.code]?.value
            // A PID without a reading shows a dash and no unit.
            val (text, unit) = if (value != null) formatValue(context, pid, value, settings) else "\u2014" to ""
            // trim drops the trailing space when the unit is empty, so a missing reading shows the
            // dash alone.
            Text("$text $unit".trim(), color = accent.soft, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // The star adds the PID to the favourites or takes it out, kept in the settings.
            Icon(
                if (fav) Icons.Rounded.Star else Icons.Rounded.StarBorder, stringResource(R.string.favorites),
                Modifier.size(40.dp).clip(CircleShape).bouncy {
                    // fav is read at composition, so a tap removes the code if the star was filled
                    // and adds it otherwise; copy leaves the other settings fields unchanged.
                    model.updateSettings { it.copy(favorites = if (fav) it.favorites - pid.code else it.favorites + pid.code) }
                }.padding(9.dp),
                tint = if (fav) accent.tint else Pal.faint
            )
        }
    }
}
