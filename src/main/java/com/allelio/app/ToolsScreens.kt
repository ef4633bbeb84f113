/*
 * Compose pages for the tools group, reading state from ObdViewModel and sending user actions back
 * through model calls such as dismissAlarm, startBatteryTest, readTests, clearPerf, serviceDone,
 * setOdometer and updateSettings. The battery, Mode 06 and timer pages check model.conn first and
 * show a connect-first card instead of their controls. Pages that show live readings look them up
 * in model.live by PID key and pass them through convert with the current settings. Small private
 * helpers turn raw numbers, levels and keys into localized text and colours. Which dialog is open
 * is kept with remember inside the page, while stored data comes from the model.
 */
package com.allelio.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allelio.app.obd.AccelTimer
import com.allelio.app.obd.BatteryCheck
import com.allelio.app.obd.Kind
import com.allelio.app.obd.Mode06
import com.allelio.app.obd.TestResult
import java.text.DateFormat
import java.util.Date
import java.util.Locale

// The Tools-group screens: alarm banner, inspection card, battery check,
// Mode 06 tests, acceleration timer, service planner and HUD.

// ================== ALARM ==================

@Composable
fun AlarmBanner(model: ObdViewModel, modifier: Modifier = Modifier) {
    // Returns before drawing anything when model.alarm is null, so without an alarm the banner
    // takes no space at all.
    val alarm = model.alarm ?: return
    Column(
        modifier.fillMaxWidth().padding(12.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xF2431418))
            .border(1.dp, Pal.danger, RoundedCornerShape(18.dp))
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.Warning, contentDescription = null, modifier = Modifier.size(28.dp), tint = Pal.danger)
            Spacer(Modifier.width(10.dp))
            Text(stringResource(R.string.alarm_title), color = Color.White, fontSize = 18.sp,
                fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(6.dp))
        Text(alarm.text, color = Color.White, fontSize = 15.sp)
        Spacer(Modifier.height(10.dp))
        // The OK button only calls dismissAlarm, and the banner keeps showing for as long as
        // model.alarm is non-null.
        GlossButton(stringResource(R.string.ok), Modifier.fillMaxWidth(), style = BtnStyle.Danger,
            height = 46.dp) { model.dismissAlarm() }
    }
}

// ================== INSPECTION ==================

@Composable
fun InspectionCard(model: ObdViewModel) {
    // Nothing is drawn until a scan has produced readiness, and again when no monitor is
    // supported. In either case ReadinessPage's own empty card stands alone.
    val readiness = model.readiness ?: return
    val supported = readiness.monitors.filter { it.supported }
    if (supported.isEmpty()) return
    val incomplete = supported.count { !it.complete }
    // Any MIL or stored code gives fail whatever the monitors say. Otherwise 0 incomplete gives
    // pass in the ok colour, and 1 incomplete on a non-diesel gives almost. 1 incomplete on a
    // diesel, or 3 on any car, gives not-ready with that count.
    val (text, color) = if (!readiness.milOn && model.stored.isEmpty()) {
        if (incomplete == 0) stringResource(R.string.insp_pass) to Pal.ok
        else if (incomplete == 1 && !model.isDiesel) stringResource(R.string.insp_almost) to Pal.warn
        else stringResource(R.string.insp_notready, incomplete) to Pal.warn
    } else {
        stringResource(R.string.insp_fail) to Pal.danger
    }
    DarkCard(Modifier.fillMaxWidth(), border = color.copy(alpha = 0.55f)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is chosen by comparing the selected colour, so only the pass branch gets
            // the check mark.
            Icon(if (color == Pal.ok) Icons.Rounded.CheckCircle else Icons.Rounded.Warning,
                contentDescription = null, modifier = Modifier.size(24.dp), tint = color)
            Spacer(Modifier.width(10.dp))
            Text(stringResource(R.string.insp_title), color = Pal.text, fontSize = 16.sp,
                fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(6.dp))
        Text(text, color = Pal.text, fontSize = 14.sp)
        // Distance since codes were cleared (PID 31); large values are not worth showing
        val cleared = model.live[0x31]?.value?.takeIf { it < 200.0 }
        // A missing PID 31 reading and one of 200 or more both leave cleared null and hide the
        // line. A reading of 37.6 is passed to num with 0 decimals.
        if (cleared != null) {
            Spacer(Modifier.height(6.dp))
            Text(stringResource(R.string.insp_cleared, num(cleared, 0)), color = Pal.warnText, fontSize = 13.sp)
        }
    }
}

// ================== BATTERY & CHARGING ==================

@Composable
fun ColumnScope.BatteryPage(model: ObdViewModel) {
    val c = Pal
    Text(stringResource(R.string.batt_explain), color = c.muted, fontSize = 14.sp)
    // Without a connection only the explanation and a connect-first card appear. The return also
    // skips the start button and any earlier verdict.
    if (model.conn != ConnState.CONNECTED) { InfoCard(stringResource(R.string.connect_first)); return }

    // Running covers both the crank and idle phases. The start button is disabled during either,
    // so a second test cannot begin over the first.
    val running = model.battPhase == ObdViewModel.BattPhase.CRANK || model.battPhase == ObdViewModel.BattPhase.RUNNING
    GlossButton(stringResource(R.string.batt_start), Modifier.fillMaxWidth(), icon = Icons.Rounded.PlayArrow,
        enabled = !running, height = 52.dp) { model.startBatteryTest() }

    if (running) {
        DarkCard(Modifier.fillMaxWidth()) {
            Text(stringResource(
                if (model.battPhase == ObdViewModel.BattPhase.CRANK) R.string.batt_crank_now else R.string.batt_idle),
                color = c.text, fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
            Spacer(Modifier.height(6.dp))
            // battNow may be null before the first reading, and it is then shown as a dash
            // followed by the volt unit.
            Text("${model.battNow?.let { num(it, 2) } ?: "—"} ${stringResource(R.string.u_v)}",
                color = LocalAccent.current.soft, fontWeight = FontWeight.Bold, fontSize = 40.sp)
        }
        // While a test runs the previous verdict stays hidden. It shows again once battPhase is
        // neither CRANK nor RUNNING.
        return
    }

    // With no verdict, for example before any test has run, nothing follows the button.
    model.battVerdict?.let { v ->
        GroupBox {
            // The hint thresholds are checked from the top down. 12.5 V fails the 12.6 check and
            // meets 12.4, giving batt_rest_ok; 11.9 V falls through to batt_rest_flat. The row
            // colour comes separately from BatteryCheck.restLevel.
            BattRow(R.string.batt_rest, v.rest, v.rest?.let { BatteryCheck.restLevel(it) },
                v.rest?.let { when { it >= 12.6 -> R.string.batt_rest_full; it >= 12.4 -> R.string.batt_rest_ok
                    it >= 12.0 -> R.string.batt_rest_low; else -> R.string.batt_rest_flat } })
            RowDivider()

            val crankLvl = v.crank?.let { BatteryCheck.crankLevel(it) }
            // crankLevel's result indexes the three crank hints directly, so it has to stay within
            // 0..2 or the list lookup throws.
            BattRow(R.string.batt_crank, v.crank, crankLvl,
                crankLvl?.let { listOf(R.string.batt_crank_ok, R.string.batt_crank_weak, R.string.batt_crank_bad)[it] })
            RowDivider()

            // Charge level 3 (too high) is shown in the danger colour
            val chargeLvl = v.charge?.let { BatteryCheck.chargeLevel(it) }
            // Level 3 still picks batt_ch_high as the hint by index 3, but its colour level is
            // folded to 2. A too-high charge therefore reads in the danger colour with the
            // too-high text.
            BattRow(R.string.batt_charge, v.charge, chargeLvl?.let { if (it == 3) 2 else it },
                chargeLvl?.let { listOf(R.string.batt_ch_ok, R.string.batt_ch_low, R.string.batt_ch_none,
                    R.string.batt_ch_high)[it] })
        }
        // Without a crank reading the crank row already shows a dash; this adds a warning line
        // under the box.
        if (v.crank == null)
            Text(stringResource(R.string.batt_no_crank), color = c.warnText, fontSize = 13.sp)
        Text(stringResource(R.string.batt_note), color = c.faint, fontSize = 12.sp)
    }
}

/**
 * One labelled voltage row. The hint line needs both hintRes and lvl to be non-null, and a null
 * voltage shows as a dash with the volt unit.
 */
@Composable
private fun BattRow(labelRes: Int, volts: Double?, lvl: Int?, hintRes: Int?) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(labelRes), color = Pal.text, fontWeight = FontWeight.Medium, fontSize = 15.sp)
            if (hintRes != null && lvl != null)
                Text(stringResource(hintRes), color = levelColor(lvl), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        Text("${volts?.let { num(it, 2) } ?: "—"} ${stringResource(R.string.u_v)}",
            color = Pal.text, fontWeight = FontWeight.Bold, fontSize = 17.sp)
    }
}

/**
 * Level 0 maps to the ok text colour and 1 to warn. Any other value, including 2, 3 or a negative
 * one, maps to danger.
 */
@Composable
private fun levelColor(l: Int) = when (l) { 0 -> Pal.okText; 1 -> Pal.warnText; else -> Pal.dangerText }

// ================== MODE 06 TESTS ==================

@Composable
fun ColumnScope.TestsPage(model: ObdViewModel) {
    val c = Pal
    val context = LocalContext.current
    Text(stringResource(R.string.m6_explain), color = c.muted, fontSize = 14.sp)
    // Offline, this page shows the same connect gate as the battery page, and the read button and
    // any earlier results are hidden.
    if (model.conn != ConnState.CONNECTED) { InfoCard(stringResource(R.string.connect_first)); return }

    // Disabled while busy so readTests is not started twice. Earlier results stay listed under the
    // spinner.
    GlossButton(stringResource(R.string.m6_read), Modifier.fillMaxWidth(), icon = Icons.Rounded.Refresh,
        enabled = !model.testsBusy, height = 52.dp) { model.readTests() }

    if (model.testsBusy) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(18.dp), color = LocalAccent.current.tint, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
            Text(stringResource(R.string.cf_loading), color = c.muted, fontSize = 13.sp)
        }
    }
    // A null list means no read has been made yet, and nothing more is drawn. An empty list means
    // a read found no tests.
    val tests = model.tests ?: return
    if (tests.isEmpty()) { InfoCard(stringResource(R.string.m6_none)); return }

    val passed = tests.count { it.passed }
    DarkCard(Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.m6_ok_n, passed, tests.size),
            color = c.text, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Spacer(Modifier.height(8.dp))
        // Fraction of tests passed: 7 of 9 gives about 0.78 in the warn colour, and only a full
        // pass uses ok. The empty check above keeps tests.size from being zero here.
        ProgressBar(passed.toFloat() / tests.size,
            color = if (passed == tests.size) Pal.ok else Pal.warn)
    }

    // Misfire counts per cylinder
    val misfires = Mode06.misfires(tests)
    if (misfires.isNotEmpty()) {
        SectionLabel(stringResource(R.string.m6_misfire_title))
        GroupBox {
            // Each entry maps a cylinder to a pair of counts. A row is flagged when either count
            // is above zero, and dividers go only between rows.
            misfires.entries.forEachIndexed { i, (cyl, d) ->
                if (i > 0) RowDivider()
                val bad = d.first > 0 || d.second > 0
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.m6_cyl_n, cyl), Modifier.weight(1f), color = Pal.text,
                        fontWeight = FontWeight.Medium, fontSize = 15.sp)
                    Text(stringResource(R.string.m6_misfire_val, d.first, d.second),
                        color = if (bad) Pal.warnText else Pal.muted,
                        fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                }
            }
        }
        // Each cylinder with a non-zero count gets its own hint line. When none has one, a single
        // no-misfire line is shown instead.
        val misfiring = misfires.filterValues { it.first > 0 || it.second > 0 }.keys
        if (misfiring.isEmpty()) Text(stringResource(R.string.m6_misfire_none), color = c.okText, fontSize = 13.sp)
        misfiring.forEach { cyl ->
            Text(stringResource(R.string.m6_misfire_hint, cyl), color = c.warnText, fontSize = 13.sp)
        }
    }

    // Groups with failed tests first, then by MID
    tests.filter { it.cylinder == 0 }.groupBy { it.mid }.toList()
        .sortedWith(compareBy<Pair<Int, List<TestResult>>> { it.second.all { t -> t.passed } }.thenBy { it.first })
        .forEach { (mid, v) ->
            DarkCard(Modifier.fillMaxWidth()) {
                // mid is the key of each sorted group. Because false sorts before true, a group
                // 0x21 with one failure comes before a group 0x01 that fully passed. Tests with a
                // non-zero cylinder are left out of these cards.
                Text(testLabel(context, mid), color = Pal.text, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                v.forEach { t ->
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(if (t.passed) Icons.Rounded.CheckCircle else Icons.Rounded.ErrorOutline,
                            contentDescription = null, modifier = Modifier.size(18.dp),
                            tint = if (t.passed) Pal.ok else Pal.danger)
                        Spacer(Modifier.width(8.dp))
                        Column(Modifier.weight(1f)) {
                            // The TID is printed as two uppercase hex digits, so 11 becomes 0B.
                            // Value, min and max are all formatted by the test's own text
                            // function.
                            Text("${stringResource(R.string.m6_test, "%02X".format(t.tid))}: ${t.text(t.value)}",
                                color = Pal.text, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                            Text(stringResource(R.string.m6_limits, t.text(t.min), t.text(t.max)),
                                color = Pal.faint, fontSize = 12.sp)
                        }
                        Text(stringResource(if (t.passed) R.string.m6_pass else R.string.m6_fail),
                            color = if (t.passed) Pal.okText else Pal.dangerText, fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
}

/** Localized name of a Mode 06 test group, by its monitor ID. */
private fun testLabel(context: Context, mid: Int): String {
    // Mode06.label gives a key plus parameters, and each branch fills its string with as many
    // leading parameters as it reads. For the o2 branches that means p must hold two entries.
    // Unknown keys show the MID as two hex digits, so 0xA5 becomes A5.
    val (key, p) = Mode06.label(mid)
    return when (key) {
        "o2_heater" -> context.getString(R.string.m6_o2_heater, p[0], p[1])
        "o2" -> context.getString(R.string.m6_o2, p[0], p[1])
        "cat" -> context.getString(R.string.m6_cat, p[0])
        "pm" -> context.getString(R.string.m6_pm, p[0])
        "air" -> context.getString(R.string.m6_air, p[0])
        "cat_heat" -> context.getString(R.string.m6_cat_heat, p[0])
        "egr" -> context.getString(R.string.m6_egr, p[0])
        "cyl" -> context.getString(R.string.m6_cyl, p[0])
        "nox" -> context.getString(R.string.m6_nox, p[0])
        "vvt" -> context.getString(R.string.m6_vvt, p[0])
        "evap" -> context.getString(R.string.m6_evap)
        "fuel" -> context.getString(R.string.m6_fuel, p[0])
        "boost" -> context.getString(R.string.m6_boost, p[0])
        "misfire_all" -> context.getString(R.string.m6_misfire_all)
        else -> context.getString(R.string.m6_other, "%02X".format(mid))
    }
}

// ================== ACCELERATION TIMER ==================

@Composable
fun ColumnScope.PerfPage(model: ObdViewModel) {
    // Entering the page sets accelOn. The effect result built by PerfPageDisposable runs when the
    // page leaves composition. Keying on Unit makes this happen once per visit, not on each
    // recomposition.
    DisposableEffect(Unit) {
        model.accelOn = true
        PerfPageDisposable(model)
    }
    val accent = LocalAccent.current
    val c = Pal
    Text(stringResource(R.string.perf_explain), color = c.muted, fontSize = 14.sp)
    if (model.conn != ConnState.CONNECTED) {
        InfoCard(stringResource(R.string.connect_first))
    } else {
        DarkCard(Modifier.fillMaxWidth()) {
            // Only RUNNING shows the elapsed time; ARMED and WAIT_STOP both show 0.0.
            val st = model.accelState
            // The when is used as a value and lists all three states without an else, so a new
            // AccelTimer.State entry would not compile here until it is handled.
            Text(stringResource(when (st) {
                AccelTimer.State.ARMED -> R.string.perf_ready
                AccelTimer.State.RUNNING -> R.string.perf_running
                AccelTimer.State.WAIT_STOP -> R.string.perf_stop_first
            }), color = if (st == AccelTimer.State.ARMED) Pal.okText else Pal.text,
                fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.Bottom) {
                Text(secs(if (st == AccelTimer.State.RUNNING) model.accelElapsed else 0.0),
                    color = accent.soft, fontWeight = FontWeight.Bold, fontSize = 52.sp)
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.u_s), Modifier.padding(bottom = 7.dp), color = c.muted,
                    fontSize = 18.sp)
                Spacer(Modifier.weight(1f))
                // Current speed, right next to the timer
                val speed = model.live[0x0D]?.value
                // The speed is converted with the current settings before rounding. The unit label
                // follows settings.miles, and a missing reading shows a dash.
                Text("${speed?.let { num(convert(Kind.SPEED, it, model.settings), 0) } ?: "—"} " +
                    stringResource(if (model.settings.miles) R.string.u_mph else R.string.u_kmh),
                    Modifier.padding(bottom = 7.dp), color = c.text, fontWeight = FontWeight.SemiBold,
                    fontSize = 22.sp)
            }
        }
    }
    // History is limited to the active car. The last element of this list is what the last-run box
    // shows.
    val history = model.data.perf.filter { it.carId == model.settings.activeCarId }
    history.lastOrNull()?.let { last ->
        SectionLabel(stringResource(R.string.perf_last))
        GroupBox {
            PerfRow(R.string.perf_0_60, last.t60)
            RowDivider()
            PerfRow(R.string.perf_0_100, last.t100)
            RowDivider()
            PerfRow(R.string.perf_60_100, last.t60to100)
            RowDivider()
            // Only the 400 row passes a speed, which PerfRow prints in km/h before the time.
            PerfRow(R.string.perf_400, last.t400, last.v400)
        }
    }
    // Runs without a 0–100 time are skipped. The best box needs more than one run in history, so a
    // single run shows under last but not under best.
    history.filter { it.t100 != null }.minByOrNull { it.t100!! }?.let { best ->
        if (history.size > 1) {
            SectionLabel(stringResource(R.string.perf_best))
            GroupBox { PerfRow(R.string.perf_0_100, best.t100) }
        }
    }
    // Up to ten of the latest list entries are shown, reversed so that the newest comes first. A
    // run with no 0–100 time prints a dash.
    if (history.size > 1) {
        SectionLabel(stringResource(R.string.perf_history))
        GroupBox {
            // Newest runs first
            history.takeLast(10).reversed().forEachIndexed { i, r ->
                if (i > 0) RowDivider()
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
                    Text(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(r.time)),
                        Modifier.weight(1f), color = Pal.muted, fontSize = 13.sp)
                    Text("0–100: ${secs(r.t100)} ${stringResource(R.string.u_s)}",
                        color = Pal.text, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                }
            }
        }
    }
    // The clear button appears as soon as the active car has any stored run.
    if (history.isNotEmpty()) {
        GlossButton(stringResource(R.string.perf_clear), Modifier.fillMaxWidth(),
            style = BtnStyle.Ghost, height = 46.dp) { model.clearPerf() }
    }
    Text(stringResource(R.string.perf_note), color = c.faint, fontSize = 12.sp)
}

/**
 * One timed result row. A null time shows a dash, and the optional speed is printed before it with
 * trailing spaces as a gap.
 */
@Composable
private fun PerfRow(labelRes: Int, value: Double?, speed: Double? = null) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(labelRes), Modifier.weight(1f), color = Pal.text, fontWeight = FontWeight.Medium,
            fontSize = 15.sp)
        speed?.let { Text("${num(it, 0)} ${stringResource(R.string.u_kmh)}   ", color = Pal.muted, fontSize = 13.sp) }
        Text("${secs(value)} ${stringResource(R.string.u_s)}",
            color = Pal.text, fontWeight = FontWeight.Bold, fontSize = 17.sp)
    }
}

/**
 * One decimal in the device locale: 7.46 gives 7.5 in an English locale and 7,5 in a German one,
 * and null gives a dash.
 */
private fun secs(d: Double?): String {
    if (d == null) return "—"
    return String.format(Locale.getDefault(), "%.1f", d)
}

// ================== SERVICE PLANNER ==================

@Composable
fun ColumnScope.ServicePage(model: ObdViewModel) {
    val c = Pal
    // Without an active car the page stops after its explanation, since both the odometer and the
    // service items are read per car.
    val car = model.activeCar
    Text(stringResource(R.string.svc_explain), color = c.muted, fontSize = 14.sp)
    if (car == null) { InfoCard(stringResource(R.string.svc_need_odo)); return }
    // Both flags live in remembered state, so they reset when the page leaves composition. editing
    // holds the item whose interval dialog is open.
    var odoDialog by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<ServiceItem?>(null) }

    // odo may be null, and every distance-based due value is then null too.
    val odo = model.odometer(car)
    DarkCard(Modifier.fillMaxWidth()) {
        Text(car.name, color = c.muted, fontSize = 13.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.svc_odo), color = c.text, fontWeight = FontWeight.Medium, fontSize = 15.sp)
                Text("${odo?.let { num(it.toDouble(), 0) } ?: "—"} ${stringResource(R.string.u_km)}",
                    color = LocalAccent.current.soft, fontWeight = FontWeight.Bold, fontSize = 26.sp)
            }
            GlossButton(stringResource(R.string.svc_odo_set), style = BtnStyle.Outline, height = 42.dp) {
                odoDialog = true
            }
        }
    }
    if (odo == null) InfoCard(stringResource(R.string.svc_need_odo))

    // now is read on each recomposition, so the months elapsed only change when the page
    // recomposes.
    val now = System.currentTimeMillis()
    val monthMs = 2.630016E9  // average month (30.44 days) in ms
    model.services(car).forEach { item ->
        val dueKm = if (item.everyKm > 0 && item.lastKm >= 0 && odo != null)
            // A zero interval, a negative lastKm or an unknown odometer leaves the km side null.
            item.lastKm + item.everyKm - odo else null
        // Elapsed months are truncated, so 11.9 months counts as 11. A lastTime of 0 leaves the
        // month side null.
        val dueMo = if (item.everyMonths > 0 && item.lastTime > 0)
            item.everyMonths - ((now - item.lastTime) / monthMs).toInt() else null
        // For example, an interval of 15000 km last done at 100000 with odo 112000 gives dueKm
        // 3000 and kmFrac 0.8. A 12-month interval with 11 elapsed gives dueMo 1 and moFrac about
        // 0.92, and frac takes the larger, so the item is soon.
        val kmFrac = dueKm?.let { 1f - it.toFloat() / item.everyKm } ?: 0f
        val moFrac = dueMo?.let { 1f - it.toFloat() / item.everyMonths } ?: 0f
        val frac = maxOf(kmFrac, moFrac)
        // Reaching zero on either side already counts as overdue, for example dueMo 0 in the month
        // the service falls due.
        val overdue = (dueKm != null && dueKm <= 0) || (dueMo != null && dueMo <= 0)
        // frac stays 0 when both sides are null, so such an item is never marked soon.
        val soon = !overdue && frac >= 0.9f

        DarkCard(Modifier.fillMaxWidth(),
            border = when { overdue -> Pal.danger.copy(alpha = 0.5f); soon -> Pal.warn.copy(alpha = 0.5f); else -> c.line }) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(serviceName(item.kind)), color = c.text, fontWeight = FontWeight.SemiBold,
                        fontSize = 15.sp)
                    Text(stringResource(R.string.svc_every,
                        if (item.everyKm > 0) num(item.everyKm.toDouble(), 0) else "—", item.everyMonths),
                        color = c.faint, fontSize = 12.sp)
                }
                // At most one badge shows, and overdue wins over soon.
                if (overdue || soon) Text(stringResource(if (overdue) R.string.svc_overdue else R.string.svc_soon),
                    color = if (overdue) c.dangerText else c.warnText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                // Tapping the pencil stores this item in editing, which opens the interval dialog
                // further down.
                Icon(Icons.Rounded.Edit, contentDescription = stringResource(R.string.change),
                    modifier = Modifier.size(40.dp).clip(CircleShape).clickable { editing = item }.padding(10.dp),
                    tint = c.muted)
            }
            Spacer(Modifier.height(6.dp))

            // Remaining amounts are clamped at 0, so overdue items show 0 rather than a negative
            // count. Either part is dropped when its due value is null.
            val left = listOfNotNull(
                dueKm?.let { stringResource(R.string.svc_left_km, num(maxOf(it, 0).toDouble(), 0)) },
                dueMo?.let { stringResource(R.string.svc_left_mo, maxOf(it, 0)) },
            ).joinToString(" · ")
            // A lastTime of 0 reads as never done. Otherwise the date is followed by the remaining
            // amounts, joined with a middle dot when there are any.
            val last = if (item.lastTime == 0L) stringResource(R.string.svc_never)
            else stringResource(R.string.svc_last,
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(item.lastTime))) +
                (if (left.isNotEmpty()) " · " + left else "")
            Text(last, color = c.muted, fontSize = 13.sp)

            // The bar needs lastTime above 0, so an item with only a km history shows no bar.
            if (item.lastTime > 0) {
                Spacer(Modifier.height(6.dp))
                ProgressBar(frac, color = if (overdue) Pal.danger else if (soon) Pal.warn else null)
            }

            Spacer(Modifier.height(8.dp))
            GlossButton(stringResource(R.string.svc_done), Modifier.fillMaxWidth(), style = BtnStyle.Ghost,
                height = 40.dp) {
                model.serviceDone(item, car)
            }
        }
    }

    if (odoDialog) {
        // The dialog starts from the current odometer, or empty when it is unknown. setOdometer
        // only receives a value that NumberDialog parsed as an Int.
        NumberDialog(stringResource(R.string.svc_odo_set), odo?.toString() ?: "", stringResource(R.string.u_km),
            onDismiss = { odoDialog = false }, onConfirm = { model.setOdometer(it); odoDialog = false })
    }

    // remember(item) reseeds both fields when a different item is opened. A field left empty is
    // saved as 0.
    editing?.let { item ->
        var every by remember(item) { mutableStateOf(item.everyKm.toString()) }
        var mo by remember(item) { mutableStateOf(item.everyMonths.toString()) }
        AlertDialog(
            onDismissRequest = { editing = null },
            confirmButton = {
                TextButton(onClick = {
                    model.serviceInterval(item, every.toIntOrNull() ?: 0, mo.toIntOrNull() ?: 0)
                    editing = null
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { editing = null }) { Text(stringResource(R.string.cancel)) } },
            title = { Text(stringResource(serviceName(item.kind))) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Input keeps digits only, at most six for km and three for months, so
                    // toIntOrNull fails only on an empty field.
                    OutlinedTextField(every, { every = it.filter(Char::isDigit).take(6) },
                        label = { Text(stringResource(R.string.svc_every_km)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true)
                    OutlinedTextField(mo, { mo = it.filter(Char::isDigit).take(3) },
                        label = { Text(stringResource(R.string.svc_every_mo)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true)
                }
            },
        )
    }
}

/**
 * Any kind not listed falls through to the coolant name.
 */
private fun serviceName(kind: String): Int = when (kind) {
    "oil" -> R.string.svc_oil
    "air" -> R.string.svc_air
    "cabin" -> R.string.svc_cabin
    "fuel" -> R.string.svc_fuel
    "plugs" -> R.string.svc_plugs
    "belt" -> R.string.svc_belt
    "brake" -> R.string.svc_brake
    else -> R.string.svc_coolant
}

// ================== HUD ==================

// Fullscreen HUD. Tapping anywhere closes it; the mirror toggle flips the
// speed block horizontally (scaleX = -1 around its center).
@Composable
fun HudScreen(model: ObdViewModel, closeHud: () -> Unit) {
    // The view is captured so the effect can switch keepScreenOn on. HudScreenDisposable receives
    // it, and its returned result runs when the HUD leaves composition.
    val view = LocalView.current
    DisposableEffect(Unit) {
        view.keepScreenOn = true
        HudScreenDisposable(view)
    }
    val a = LocalAccent.current
    val c = Pal
    val settings = model.settings
    // The whole black box closes the HUD on tap. The mirror control in the corner has its own
    // clickable on top, which takes its taps first.
    Box(Modifier.fillMaxSize().background(Color.Black).clickable(onClick = closeHud)) {
        // Mirroring applies to this entire centred column, units and the lower reading row
        // included, but not to the corner controls.
        Column(
            Modifier.fillMaxSize()
                .graphicsLayer { scaleX = if (settings.hudMirror) -1f else 1f },
            Arrangement.Center, Alignment.CenterHorizontally,
        ) {
            // Vehicle speed (PID 0D)
            val v = model.live[0x0D]?.value
            val shown = v?.let { num(convert(Kind.SPEED, it, settings), 0) } ?: "—"
            Text(shown, color = a.light, fontWeight = FontWeight.Bold, fontSize = 150.sp, textAlign = TextAlign.Center)
            Text(stringResource(if (settings.miles) R.string.u_mph else R.string.u_kmh),
                color = a.mid, fontWeight = FontWeight.SemiBold, fontSize = 28.sp)
            Spacer(Modifier.height(24.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(36.dp)) {
                // Each reading in this row appears only when model.live has a value under its key,
                // so the row can be empty.
                model.live[0x0C]?.value?.let {
                    Text("${num(it, 0)} ${stringResource(R.string.u_rpm)}", color = Color(0xFFB8C7E0),
                        fontWeight = FontWeight.SemiBold, fontSize = 30.sp)
                }
                // The temperature goes through convert with settings, and the unit string follows
                // settings.fahrenheit.
                model.live[0x05]?.value?.let {
                    Text("${num(convert(Kind.TEMP, it, settings), 0)}${stringResource(if (settings.fahrenheit) R.string.u_f else R.string.u_c)}",
                        color = Color(0xFFB8C7E0), fontWeight = FontWeight.SemiBold, fontSize = 30.sp)
                }
            }
        }
        // These controls sit outside the mirrored column, so their text is never flipped.
        Column(Modifier.align(Alignment.TopStart).padding(16.dp)) {
            // Tapping flips hudMirror through updateSettings. The dot next to the label takes the
            // accent tint while mirroring is on.
            Row(
                Modifier.clip(RoundedCornerShape(12.dp)).background(Color(0xFF111A2C))
                    .border(1.dp, c.line, RoundedCornerShape(12.dp))
                    .clickable { model.updateSettings { it.copy(hudMirror = !it.hudMirror) } }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.hud_mirror), color = c.text, fontWeight = FontWeight.Medium, fontSize = 14.sp)
                Spacer(Modifier.width(8.dp))
                Box(Modifier.size(14.dp).clip(CircleShape)
                    .background(if (settings.hudMirror) a.tint else c.dim))
            }
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.hud_hint), Modifier.width(260.dp), color = c.dim, fontSize = 12.sp)
        }
    }
}

/**
 * Confirm passes the entry on only when it parses as an Int; with an empty field nothing happens
 * and the dialog stays open. Seven digits always fit in an Int. The value is remembered once, so a
 * later change to initial does not reset it while the dialog is shown.
 */
@Composable
fun NumberDialog(title: String, initial: String, unit: String, onDismiss: () -> Unit, onConfirm: (Int) -> Unit) {
    var value by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { value.toIntOrNull()?.let { onConfirm(it) } }) { Text(stringResource(R.string.save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(title) },
        text = {
            OutlinedTextField(value, { value = it.filter(Char::isDigit).take(7) },
                suffix = { Text(unit) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true)
        },
    )
}
