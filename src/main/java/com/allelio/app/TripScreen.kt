/*
 * Renders the trip tab: a header with a recording pill, a highlight card for the running or latest
 * trip, a seven-day consumption bar chart and a list of past trips. TripScreen filters
 * model.data.trips to the active car and passes that list to WeekConsumptionChart, TripRows and
 * the totals. A one-second ticker keeps the running trip's elapsed time moving. The running trip's
 * live totals, tripKm and tripLiters, are shown in the card and added only to today's bar. Numbers
 * and units go through distance, economy, duration, convert and num.
 */
package com.allelio.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Route
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allelio.app.obd.Kind
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The screen is rebuilt from model state on each recomposition. The trip list is refiltered each
 * time, in stored order, and its lastOrNull is shown under the last_trip caption.
 */
@Composable fun TripScreen(model: ObdViewModel) {
    val ctx = androidx.compose.ui.platform.LocalContext.current
    val ac = LocalAccent.current
    val settings = model.settings
    // tick every second to update live values
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // LaunchedEffect(Unit) starts once when the screen enters composition and is cancelled when it
    // leaves. Writing now each second makes its readers recompose, so a trip started 10 000 ms ago
    // shows 10 s.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        while (true) { kotlinx.coroutines.delay(1000); now = System.currentTimeMillis() }
    }
    // If the running trip is already in the stored list, this filter drops it. It then is not
    // listed as a past trip or added to today's bar on top of the live tripKm and tripLiters.
    val trips = model.data.trips.filter { it.carId == settings.activeCarId && !(model.tripActive && it.start == model.tripStart) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ScreenTitle(stringResource(R.string.tab_trip), Modifier.weight(1f))

            // 记录状态
            if (model.tripActive) {
                // RoundedCornerShape(50) is a percentage, so each corner radius is half the
                // height, giving a full pill.
                val pillShape = RoundedCornerShape(50)
                Row(modifier = Modifier
                        .clip(pillShape)
                        .background(Pal.ok.copy(alpha = 0.12f))
                        .border(1.dp, Pal.ok.copy(alpha = 0.40f), pillShape)
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Dot(Pal.ok)
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.recording_trip), color = Pal.okText, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
            }
        }

        // 本次 / 上次行程 高亮卡
        val kmVal:Double; val lVal:Double; val secVal:Long; val driveSec:Double
        // For a running trip, elapsed seconds come from the ticking now, while average speed uses
        // tripDriveSec. For a stored trip, driveSec is the wall time end minus start, so 60 km
        // over 3 600 s averages 60 km/h. With no trips every value falls back to zero.
        if (model.tripActive) { kmVal = model.tripKm; lVal = model.tripLiters; secVal = (now - model.tripStart)/1000; driveSec = model.tripDriveSec }
        else { val last = trips.lastOrNull(); kmVal = last?.km ?: 0.0; lVal = last?.liters ?: 0.0; secVal = if (last!=null) (last.end-last.start)/1000 else 0L; driveSec = secVal.toDouble() }

        val heroShape = RoundedCornerShape(22.dp)
        Column(Modifier.fillMaxWidth()
                .shadow(16.dp, heroShape, ambientColor = Color.Black, spotColor = Color.Black)
                .clip(heroShape)
                .background(Brush.linearGradient(listOf(Color(0xFF18304A), Color(0xFF101A2C))))
                .border(1.dp, ac.tint.copy(alpha = 0.28f), heroShape)
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // The placeholder shows only when nothing is recording and the filtered list is empty.
            // Otherwise the card shows live values, or the newest stored trip's values under the
            // last_trip caption.
            if (!model.tripActive && trips.isEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.Route, null, Modifier.size(28.dp), tint = ac.tint)
                    Spacer(Modifier.width(12.dp))
                    Text(stringResource(R.string.trip_empty), color = Pal.muted, fontSize = 14.sp)
                }
            } else {
                if (!model.tripActive) {
                    Text(stringResource(R.string.last_trip), color = Pal.muted, fontSize = 13.sp, fontWeight = FontWeight.Normal)
                }
                Row(verticalAlignment = Alignment.Bottom) {
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(R.string.distance), color = Pal.muted, fontSize = 13.sp, fontWeight = FontWeight.Normal)
                        // distance yields a pair of formatted number and unit label. The unit is
                        // appended in a smaller, muted span.
                        val d = distance(ctx, kmVal, settings)
                        Text(buildAnnotatedString {
                            append(d.first)
                            withStyle(SpanStyle(color = Pal.muted, fontSize = 18.sp, fontWeight = FontWeight.Normal)) { append(" ${d.second}") }
                        }, color = Pal.text, fontSize = 44.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-1).sp)
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Text(stringResource(R.string.in_way), color = Pal.muted, fontSize = 13.sp, fontWeight = FontWeight.Normal)
                        Text(buildAnnotatedString {
                            // duration and durationUnit both take secVal, so the number and its
                            // unit label describe the same span.
                            append(duration(secVal))
                            withStyle(SpanStyle(color = Pal.muted, fontSize = 13.sp, fontWeight = FontWeight.Normal)) { append(" ${durationUnit(ctx, secVal)}") }
                        }, color = Pal.text, fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
                Box(Modifier.fillMaxWidth().height(1.dp)
                        .background(Brush.horizontalGradient(listOf(Color.Transparent, ac.tint.copy(alpha = 0.4f), Color.Transparent))))

                // 统计
                Row {
                    // economy can return null; the Stat then shows a dash, and Stat leaves off the
                    // unit.
                    val econ = economy(ctx, lVal, kmVal, settings)
                    Stat(Modifier.weight(1f), stringResource(R.string.consumption), econ?.first ?: "—", econ?.second ?: "")
                    // Fuel is shown with one decimal only when positive, otherwise as a dash.
                    Stat(Modifier.weight(1f), stringResource(R.string.fuel), if (lVal>0) num(lVal,1) else "—", stringResource(R.string.u_l))
                    // A speed is computed only after more than 30 s of driving, so very short
                    // times cannot yield huge speeds. km / (sec / 3600) gives km/h, e.g. 5 km in
                    // 600 s is 30 km/h, then converted to the chosen speed unit.
                    val avg = if (driveSec>30) kmVal / (driveSec/3600.0) else null
                    Stat(Modifier.weight(1f), stringResource(R.string.avg_speed),
                        avg?.let{ num(convert(Kind.SPEED, it, settings),0) } ?: "—",
                        unitOf(ctx, Kind.SPEED, settings))
                }
            }
        }

        // 近七日油耗 mini chart
        DarkCard(Modifier.fillMaxWidth(), brush = Brush.verticalGradient(listOf(Pal.surface, Pal.surface))) {
            // The model is passed so today's bar can include the running trip.
            WeekConsumptionChart(settings, trips, model, ac)
        }

        if (trips.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionLabel(stringResource(R.string.past_trips), Modifier.weight(1f))
                // This total sums every filtered trip, not only the at most 30 rows TripRows
                // lists.
                val total = trips.sumOf { it.km }
                Text(stringResource(R.string.total_value, distance(ctx,total,settings).let{"${it.first} ${it.second}"}),
                    color = Pal.faint, fontSize = 12.sp)
            }
            GroupBox {
                TripRows(trips, ac, ctx, settings)
            }
        }
        Spacer(Modifier.height(4.dp))
    }
}

/**
 * Stat stacks a label over a value. The unit follows only when the value is not the "—"
 * placeholder and the unit is non-empty, so a dash never carries a unit.
 */
@Composable private fun Stat(modifier: Modifier, label: String, value: String, unit: String) {
    Column(modifier = modifier) {
        Text(label, color = Pal.muted, fontSize = 12.sp, fontWeight = FontWeight.Normal, maxLines = 1)
        Text(buildAnnotatedString {
            append(value)
            if (value != "—" && unit.isNotEmpty()) { withStyle(SpanStyle(color = Pal.muted, fontSize = 12.sp)) { append(" $unit") } }
        }, color = Pal.text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

@Composable private fun TripRows(trips: List<Trip>, ac: Accent, ctx: Context, settings: Settings) {
    // Reversing and then taking 30 lists from the end of the stored list backwards. The index only
    // places dividers between rows, never above the first.
    trips.reversed().take(30).forEachIndexed { i, t ->
        if (i>0) RowDivider()
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(Pal.surface3), contentAlignment = Alignment.Center) {
                Icon(Icons.Rounded.Route, null, Modifier.size(20.dp), tint = ac.tint)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // A date-time formatter in the default locale, medium date and short time, is made
                // for each row and applied to the trip start.
                Text(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(t.start)),
                    color = Pal.text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                val d = distance(ctx, t.km, settings)
                val eco = economy(ctx, t.liters, t.km, settings)
                // Each row reads distance · duration · economy, with the economy part left out
                // when economy returns null. Duration is end minus start in whole seconds.
                Text("${d.first} ${d.second} · ${duration((t.end-t.start)/1000)} ${durationUnit(ctx,(t.end-t.start)/1000)}${if (eco!=null) " · ${eco.first} ${eco.second}" else ""}",
                    color = Pal.muted, fontSize = 13.sp)
            }
        }
    }
}

/**
 * The unit label follows settings.kmPerL, the same flag that picks the formula for each bar below.
 */
@Composable private fun WeekConsumptionChart(settings: Settings, trips: List<Trip>, model: ObdViewModel, ac: Accent) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.week_consumption), Modifier.weight(1f), color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        val unitLabel = stringResource(if (settings.kmPerL) R.string.u_kmpl else R.string.u_l100)
        Text(unitLabel, color = Pal.muted, fontSize = 13.sp, fontWeight = FontWeight.Normal)
    }
    Spacer(Modifier.height(12.dp))
    // compute per day (last 7) from trips
    val stats = (6 downTo 0).map { back ->
        val c = Calendar.getInstance(); c.set(Calendar.HOUR_OF_DAY,0); c.set(Calendar.MINUTE,0); c.set(Calendar.SECOND,0); c.set(Calendar.MILLISECOND,0)
        c.add(Calendar.DAY_OF_YEAR, -back)
        // Each window is a fixed 24 hours from that midnight and half-open through until, so a
        // trip starting exactly at e falls into the next day.
        val s = c.timeInMillis; val e = s + 86400000
        // Trips are placed by start time only, so a trip crossing midnight counts wholly on the
        // day it began.
        val km = trips.filter { it.start in s until e }.sumOf { it.km }
        val l = trips.filter { it.start in s until e }.sumOf { it.liters }
        // Only today's bar adds the running trip's live distance and fuel.
        val isToday = back==0; val tT = if (isToday && model.tripActive) model.tripKm else 0.0; val tL = if (isToday && model.tripActive) model.tripLiters else 0.0
        val fKm = km + tT; val fL = l + tL
        // Under 0.5 km or no fuel leaves the day null, drawn as an empty stub. For example, 40 km
        // on 3 L gives 13.3 km/L, or 3 / 40 × 100 = 7.5 L/100 km.
        val value = if (fKm<0.5 || fL<=0) null else if (settings.kmPerL) fKm/fL else fL/fKm*100
        // The locale's short weekday name is cut to its first two characters.
        val name = SimpleDateFormat("EE", Locale.getDefault()).format(Date(s)).take(2)
        Triple(name, value, back==0)
    }
    // Bars scale to the largest non-null day. When every day is null the divisor falls back to
    // 1.0.
    val maxVal = stats.mapNotNull { it.second }.maxOrNull() ?: 1.0
    Row(modifier = Modifier.fillMaxWidth().height(150.dp), horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Bottom) {
        stats.forEach { (d, v, today) ->
            Column(modifier = Modifier.weight(1f).fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally) {
                // A single space is used instead of a value so that empty days keep the label line
                // and the columns stay aligned.
                Text(v?.let{ num(it,1) } ?: " ", color = if (today) ac.soft else Pal.faint, fontSize = 10.sp,
                    fontWeight = FontWeight.Medium, maxLines = 1)
                Spacer(Modifier.height(4.dp))
                // The bar height fraction is clamped between 4% and 100% of the column, so null or
                // tiny days still show a stub. For example, 7.5 against a maximum of 10 fills
                // 0.75. In L/100 km mode a taller bar means higher consumption.
                val target = ((v ?: 0.0) / (maxVal)).toFloat().coerceIn(0.04f, 1f)
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.BottomCenter) {
                    Box(Modifier.fillMaxWidth().fillMaxHeight(target)
                        .clip(RoundedCornerShape(8.dp, 8.dp, 4.dp, 4.dp))
                        .background(
                        when {
                            // Null days get a flat dim fill, today gets the accent gradient, and
                            // other days get a fixed blue gradient.
                            v == null -> Brush.verticalGradient(listOf(Color(0xFF1B2740), Color(0xFF1B2740)))
                            today -> Brush.verticalGradient(listOf(ac.light, ac.dark))
                            else -> Brush.verticalGradient(listOf(Color(0xFF2E4A70), Color(0xFF1B2A44)))
                        }))
                }
                Spacer(Modifier.height(6.dp))
                // Today's weekday label uses the accent tint and a heavier weight to match its
                // bar.
                Text(d, color = if (today) ac.tint else Pal.faint, fontSize = 11.sp, fontWeight = if (today) FontWeight.SemiBold else FontWeight.Normal)
            }
        }
    }
}
