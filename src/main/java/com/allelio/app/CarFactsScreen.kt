/*
 * Shows public facts about a car chosen by region, make, model and year, and keeps that choice in
 * the shared CarFactsTarget through setTarget so other screens can set it and the page reopens on
 * it. Region, car, year and a reload counter key one effect that clears the old data, shows the
 * saved copy, replaces it with the server's answer, and then polls every five seconds while the
 * answer still reports pending sources. Search and the pick dialogs only change the car and year
 * states, so every choice goes through that same effect. FactList caps long sections at five rows,
 * and PickDialog loads its entries off the main thread and filters them by the typed text.
 */
package com.allelio.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allelio.app.obd.CarFacts
import com.allelio.app.obd.CarFactsData
import com.allelio.app.obd.CarHit
import com.allelio.app.obd.FactSpec
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Car facts by make, model and year: EU or US region, search, pick dialogs, inspection results,
// specifications, recalls, service bulletins, owner complaints and their sources.

@Composable
fun ColumnScope.CarFactsPage(model: ObdViewModel) {
    val accent = LocalAccent.current
    // This can be null, so the search action hides the keyboard only when a controller exists.
    val keyboard = LocalSoftwareKeyboardController.current
    // The search coroutine runs in this scope, so it is cancelled when the page leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // Older Java Locale APIs report Hebrew as "iw", but the facts service is given the current
    // "he" code.
    val lang = Lang.code.let { if (it == "iw") "he" else it }

    // The VIN check fills CarFactsTarget before it opens this page. Car info opens it without
    // doing so, so an empty target takes the active car's identified make, model and year.
    if (CarFactsTarget.make.isEmpty()) model.activeCar?.spec?.let { setTarget(it.make, it.model, it.year.toIntOrNull() ?: 0) }
    // The remember has no key, so a later change to CarFactsTarget made elsewhere does not reach
    // this state until the page is composed anew.
    val car = remember { mutableStateOf(CarHit(CarFactsTarget.make, CarFactsTarget.model)) }
    // Year 0 stands for all years, both in this state and in the year row.
    val year = remember { mutableStateOf(CarFactsTarget.year) }
    // The region is not saved, so each fresh composition of the page starts on "eu".
    val region = remember { mutableStateOf("eu") }
    // Only the query survives recreation. rememberSaveable can keep a MutableState of String,
    // while the other states are reset.
    val query = rememberSaveable { emptyStringState() }
    // A null value means no result list is shown, and an empty list means the search found
    // nothing.
    val hits = remember { mutableStateOf<List<CarHit>?>(null) }
    val searching = remember { mutableStateOf(false) }
    // This is kept apart from offline so a failed search does not mark the facts as offline, and
    // the reverse.
    val searchOffline = remember { mutableStateOf(false) }
    val pick = remember { mutableStateOf("") }   // "make", "model", "year" or no dialog
    val data = remember { mutableStateOf<CarFactsData?>(null) }
    val loading = remember { mutableStateOf(false) }
    val offline = remember { mutableStateOf(false) }
    // This counter is a key of the fetch effect, so each refresh tap restarts the fetch even when
    // the car is unchanged.
    val reload = remember { mutableStateOf(0) }

    // Any key change cancels the running effect at its next suspension point, including the poll
    // loop, so an answer for the old car or region cannot overwrite the new one.
    LaunchedEffect(region.value, car.value, year.value, reload.value) {
        // Old facts are cleared at once so they never appear under a newly chosen car.
        data.value = null
        offline.value = false
        val (make, carModel) = car.value
        // After only a make has been picked, the model is empty, so nothing is fetched and data
        // stays null.
        if (make.isEmpty() || carModel.isEmpty()) return@LaunchedEffect
        // The keys are copied into locals so every call in this run, including each poll, uses the
        // values the run started with.
        val r = region.value
        val y = year.value
        val n = reload.value
        // The spinner covers only the first cached-plus-fresh load, not the polling that follows.
        loading.value = true
        // This is a var because the poll loop moves it to each newer answer.
        var got = try {
            // The saved copy shows at once, and the server's answer replaces it.
            val cached = withContext(Dispatchers.IO) { loadCachedFacts(r, make, carModel, y, lang) }
            data.value = cached
            // The reload count is passed along, so a positive count lets the fetch skip the saved
            // copy.
            val fresh = withContext(Dispatchers.IO) { reloadFacts(r, make, carModel, y, lang, n) }
            // When the server can't be reached, fetch falls back to the saved copy, so after a
            // forced reload an unchanged time also means offline.
            offline.value = fresh == null || (n > 0 && fresh.time == cached?.time)
            fresh
        } finally {
            // The finally clears the spinner even when the effect is cancelled by a key change or
            // a load throws.
            loading.value = false
        }
        // When fresh is null, the cached copy set above stays on screen.
        if (got != null) data.value = got
        // The server is still gathering some sources: ask again until nothing is pending.
        while (got != null && got.pending > 0 && !offline.value) {
            // The delay is also the point where a key change cancels the loop.
            delay(5000)
            val next = withContext(Dispatchers.IO) { fetchFacts(r, make, carModel, y, lang) }
            offline.value = next == null || next.time == got.time
            // A failed poll keeps the last data shown. got becomes null, which ends the loop.
            if (next != null) data.value = next
            got = next
        }
    }

    // Pick dialogs: make, then model; year from the years the data knows.
    val r = region.value
    // pick names at most one open dialog. Every dismiss sets it back to "", which shows none.
    when (pick.value) {
        "make" -> PickDialog(stringResource(R.string.f_make), { CarFacts.makes(r) }, { pick.value = "" }) {
            // A new make clears the model and the year. With the model empty, the effect stops
            // without fetching until a model is chosen.
            car.value = CarHit(it, ""); year.value = 0
            setTarget(it, "", 0)
            // Choosing a make leads straight into the model dialog.
            pick.value = "model"
        }
        "model" -> {
            // The make is read once here, so the model list and the chosen pair both use the make
            // the dialog was opened for.
            val make = car.value.make
            PickDialog(stringResource(R.string.f_model), { CarFacts.models(r, make) }, { pick.value = "" }) {
                car.value = CarHit(make, it); year.value = 0
                setTarget(make, it, 0)
                pick.value = ""
            }
        }
        "year" -> {
            // stringResource is composable, so the label is resolved here and not inside the load
            // lambda, which is an ordinary function run on the IO dispatcher.
            val allYears = stringResource(R.string.cf_all_years)
            // The years come from the data currently shown. With no data, only the "all years"
            // entry is offered.
            val years = data.value?.years.orEmpty()
            PickDialog(stringResource(R.string.f_year), { listOf(allYears) + years.map { it.toString() } }, { pick.value = "" }) {
                // "All years" and anything that is not a number become 0.
                year.value = it.toIntOrNull() ?: 0
                // The stored target follows the chosen year. It may be 0 for all years.
                setTarget(car.value.make, car.value.model, year.value)
                pick.value = ""
            }
        }
    }

    Text(stringResource(R.string.cf_explain), color = Pal.muted, fontSize = 14.sp)

    // ── Region ───────────────────────────────────────────────────────────
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each key is paired with its label resource, and the selected region's button uses the
        // Primary style.
        listOf("eu" to R.string.cf_region_eu, "us" to R.string.cf_region_us).forEach { (key, label) ->
            GlossButton(
                text = stringResource(label),
                modifier = Modifier.weight(1f),
                style = if (region.value == key) BtnStyle.Primary else BtnStyle.Outline,
                height = 44.dp,
                onClick = { region.value = key; hits.value = null; searchOffline.value = false },
            )
        }
    }
    // A short note under the buttons explains the selected region.
    Text(stringResource(if (region.value == "eu") R.string.cf_region_eu_x else R.string.cf_region_us_x),
        color = Pal.faint, fontSize = 12.sp)

    // ── Search ───────────────────────────────────────────────────────────
    OutlinedTextField(
        value = query.value,
        onValueChange = { query.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.cf_search_model)) },
        leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = {
            keyboard?.hide()
            val q = query.value.trim()
            if (q.isNotEmpty()) {
                // The flag is set before the launch so the spinner appears in the same frame as
                // the search action.
                searching.value = true
                scope.launch {
                    // null means the request failed; an empty list means nothing matched.
                    val found = try { withContext(Dispatchers.IO) { searchFacts(r, q) } } finally { searching.value = false }
                    // Only a null result marks the search as offline. An empty list instead shows
                    // the no-results text below.
                    searchOffline.value = found == null
                    hits.value = found
                }
            }
        }),
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Pal.text,
            unfocusedTextColor = Pal.text,
            cursorColor = accent.tint,
            focusedBorderColor = accent.tint,
            unfocusedBorderColor = Pal.lineStrong,
            focusedLabelColor = accent.tint,
            unfocusedLabelColor = Pal.faint,
        ),
    )
    if (searching.value) LoadingRow(stringResource(R.string.cf_loading))
    if (searchOffline.value) InfoCard(stringResource(R.string.cf_offline))
    // The result list renders only after a search has finished, and a new region or a picked hit
    // hides it again.
    hits.value?.let { list ->
        if (list.isEmpty()) Text(stringResource(R.string.cf_no_results), color = Pal.muted, fontSize = 13.sp)
        else GroupBox {
            list.forEachIndexed { i, hit ->
                if (i > 0) RowDivider()
                Text(
                    "${hit.make} ${hit.model}".titleCase(),
                    Modifier.fillMaxWidth().clickable {
                        // A picked hit resets the year to all years and hides the result list. The
                        // effect then fetches the new car.
                        car.value = hit; year.value = 0
                        setTarget(hit.make, hit.model, 0)
                        hits.value = null
                    }.padding(horizontal = 14.dp, vertical = 12.dp),
                    color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                )
            }
        }
    }
    // This button starts the make, then model dialog chain.
    GlossButton(
        text = stringResource(R.string.cf_pick),
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Rounded.DirectionsCar,
        style = BtnStyle.Outline,
        height = 48.dp,
        onClick = { pick.value = "make" },
    )

    // Without a model the rest of the page is skipped: the car row, the facts and the refresh
    // button.
    if (car.value.model.isEmpty()) { InfoCard(stringResource(R.string.cf_need_model)); return }

    // ── The chosen car; tapping the year opens the year dialog ─────────────
    GroupBox {
        // The whole row is one tap target for the year dialog.
        Row(
            Modifier.fillMaxWidth().clickable { pick.value = "year" }.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("${car.value.make} ${car.value.model}".titleCase(), Modifier.weight(1f), color = Pal.text,
                fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // A year of 0 shows the all-years label in place of a number.
            Text(if (year.value == 0) stringResource(R.string.cf_all_years) else year.value.toString(),
                color = accent.tint, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
    }

    if (loading.value) LoadingRow(stringResource(R.string.cf_loading))
    if (offline.value) InfoCard(stringResource(R.string.cf_offline))
    // Until some data exists, only the spinner or offline notes above are drawn.
    val d = data.value ?: return
    // A pending answer shows this row together with whatever data has already arrived.
    if (d.pending > 0) LoadingRow(stringResource(R.string.cf_pending))
    val eu = region.value == "eu"
    if (d.empty) {
        // While sources are still pending, an empty answer shows no empty-notice card, since more
        // may arrive.
        if (d.pending == 0) InfoCard(stringResource(if (eu) R.string.cf_empty_eu else R.string.cf_empty_us))
    } else {
        // ── Inspection results ───────────────────────────────────────────
        // Zero tests would give a meaningless rate.
        d.mot?.takeIf { it.tests > 0 }?.let { mot ->
            SectionLabel(stringResource(R.string.cf_mot_title))
            DarkCard(Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.cf_mot_x), color = Pal.muted, fontSize = 13.sp)
                Spacer(Modifier.height(8.dp))
                // fail_rate is a fraction, so 0.237 is shown as 24.
                Text(stringResource(R.string.cf_mot_fail, (mot.fail_rate * 100).roundToInt()), color = Pal.text,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // Within a tenth of the average of all models counts as average.
                if (mot.avg_fail_rate > 0) {
                    // For example, with an average of 0.20 a rate below 0.18 reads as better,
                    // above 0.22 as worse, and 0.25 therefore as worse.
                    val (res, color) = when {
                        mot.fail_rate < mot.avg_fail_rate * 0.9 -> R.string.cf_mot_better to Pal.okText
                        mot.fail_rate > mot.avg_fail_rate * 1.1 -> R.string.cf_mot_worse to Pal.warnText
                        else -> R.string.cf_mot_same to Pal.muted
                    }
                    Text(stringResource(res), color = color, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                Spacer(Modifier.height(4.dp))
                Text("${stringResource(R.string.cf_mot_basis)}: ${num(mot.tests.toDouble(), 0)}", color = Pal.faint, fontSize = 12.sp)
            }
            // The average distance appears only when it is positive.
            if (mot.km_avg > 0) GroupBox {
                FactRow(stringResource(R.string.cf_mot_km), "${num(mot.km_avg.toDouble(), 0)} ${stringResource(R.string.u_km)}")
            }
            if (mot.engines.isNotEmpty()) {
                SectionLabel(stringResource(R.string.cf_mot_engines))
                // In each engine row, a cc of 1598 passes 1.598 litres to num, and a share of 0.42
                // passes 42.
                FactList(mot.engines) { e ->
                    FactRow(listOf(e.fuel, if (e.cc > 0) "${num(e.cc / 1000.0, 1)} ${stringResource(R.string.u_l)}" else "")
                        .filter { it.isNotEmpty() }.joinToString(" "), "${num(e.share * 100, 0)} %")
                }
            }
            if (mot.defects.isNotEmpty()) {
                SectionLabel(stringResource(R.string.cf_mot_often))
                // The sort puts the most frequent defects first, so the five rows shown before
                // "show all" are the most common.
                FactList(mot.defects.sortedByDescending { it.rate }) { df -> FactRow(df.text, "${num(df.rate * 100, 1)} %") }
            }
        }

        // ── Specifications ──────────────────────────────────────────────
        if (d.specs.isNotEmpty()) {
            SectionLabel(stringResource(R.string.cf_specs))
            FactList(d.specs) { s ->
                Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
                    // The heading is the model, followed by the year only when the year is
                    // positive.
                    Text(listOf(s.model, if (s.year > 0) s.year.toString() else "").filter { it.isNotEmpty() }.joinToString(" "),
                        color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(specLine(s), color = Pal.muted, fontSize = 13.sp)
                }
            }
        }

        // ── Recalls ─────────────────────────────────────────────────────
        SectionLabel(stringResource(R.string.cf_recalls))
        Text(stringResource(R.string.cf_recalls_x), color = Pal.faint, fontSize = 12.sp)
        // Unlike bulletins and complaints, the recall section is always shown, with a notice when
        // it is empty.
        if (d.recalls.isEmpty()) InfoCard(stringResource(R.string.cf_no_recalls))
        else FactList(d.recalls) { rc ->
            Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp)) {
                Text(rc.component, color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // Date and id are joined only when present, so a recall with one of them shows no
                // dangling separator.
                Text(listOf(rc.date, rc.id).filter { it.isNotEmpty() }.joinToString(" · "), color = Pal.faint, fontSize = 12.sp)
                // The do-not-drive and park-outside warnings are independent, so one recall can
                // show both.
                if (rc.do_not_drive) Text(stringResource(R.string.cf_dnd), color = Pal.dangerText, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                if (rc.park_outside) Text(stringResource(R.string.cf_park), color = Pal.warnText, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                if (rc.defect.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text(rc.defect, color = Pal.text, fontSize = 14.sp)
                }
                if (rc.consequence.isNotEmpty())
                    Text("${stringResource(R.string.cf_consequence)}: ${rc.consequence}", color = Pal.muted, fontSize = 13.sp)
                if (rc.remedy.isNotEmpty())
                    Text("${stringResource(R.string.cf_remedy)}: ${rc.remedy}", color = Pal.muted, fontSize = 13.sp)
            }
        }

        // ── Service bulletins ───────────────────────────────────────────
        if (d.tsb.isNotEmpty()) {
            SectionLabel(stringResource(R.string.cf_tsb))
            Text(stringResource(R.string.cf_tsb_x), color = Pal.faint, fontSize = 12.sp)
            FactList(d.tsb) { t ->
                Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
                    Text(t.id, color = Pal.faint, fontSize = 12.sp)
                    Text(t.summary, color = Pal.text, fontSize = 14.sp)
                }
            }
        }

        // ── Owner complaints, most reported first ───────────────────────
        if (d.complaints.isNotEmpty()) {
            SectionLabel(stringResource(R.string.cf_problems))
            Text(stringResource(R.string.cf_problems_x), color = Pal.faint, fontSize = 12.sp)
            // The sort by report count n puts the most reported complaints first.
            FactList(d.complaints.sortedByDescending { it.n }) { p ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(p.component, color = Pal.text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                        // The warning line appears when either the crash count or the fire count
                        // is positive.
                        if (p.crash > 0 || p.fire > 0)
                            Text(stringResource(R.string.cf_crash_fire), color = Pal.dangerText, fontSize = 12.sp)
                    }
                    Text(num(p.n.toDouble(), 0), color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    // ── Sources ──────────────────────────────────────────────────────────
    if (d.sources.isNotEmpty()) {
        // Sources are drawn even when the answer is empty, and the heading follows the selected
        // region.
        SectionLabel(stringResource(if (eu) R.string.cf_src_eu else R.string.cf_src_us))
        FactList(d.sources.values.toList()) { s ->
            Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
                // The licence is appended in parentheses only when it is present.
                Text(if (s.license.isNotEmpty()) "${s.name} (${s.license})" else s.name, color = Pal.text, fontSize = 14.sp)
                if (s.updated.isNotEmpty())
                    Text("${stringResource(R.string.cf_updated)}: ${s.updated}", color = Pal.faint, fontSize = 12.sp)
            }
        }
    }
    Text(stringResource(if (eu) R.string.cf_note_eu else R.string.cf_note_us), color = Pal.faint, fontSize = 12.sp)
    // The US region adds one further note below the regional one.
    if (!eu) Text(stringResource(R.string.cf_us_note), color = Pal.faint, fontSize = 12.sp)

    // A positive reload count makes the next fetch skip the saved copy.
    GlossButton(
        text = stringResource(R.string.refresh),
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Rounded.Refresh,
        style = BtnStyle.Ghost,
        enabled = !loading.value,
        height = 46.dp,
        onClick = { reload.value++ },
    )
}

/**
 * rememberSaveable stores this state's String value across activity recreation.
 */
private fun emptyStringState(): MutableState<String> =
    mutableStateOf("")

/**
 * These are the only writes to CarFactsTarget on this page. Every make, model, hit or year choice
 * passes through here, so the page reopens on the last choice.
 */
private fun setTarget(make: String, model: String, year: Int) {
    CarFactsTarget.make = make
    CarFactsTarget.model = model
    CarFactsTarget.year = year
}

// Engine size, cylinders, power, fuel, gearbox, drive, body, mass and combined consumption; absent
// values are left out.
@Composable
private fun specLine(s: FactSpec): String = listOf(
    if (s.engine_cc > 0) "${num(s.engine_cc / 1000.0, 1)} ${stringResource(R.string.u_l)}" else "",
    if (s.cylinders > 0) "${s.cylinders} ${stringResource(R.string.cf_cyl)}" else "",
    if (s.power_kw > 0) "${s.power_kw} kW" else "",
    s.fuel, s.gearbox, s.drive, s.body,
    if (s.mass_kg > 0) "${s.mass_kg} ${stringResource(R.string.cf_kg)}" else "",
    if (s.l100_comb > 0) "${num(s.l100_comb, 1)} ${stringResource(R.string.u_l100)}" else "",
).filter { it.isNotEmpty() }.joinToString(" · ")

@Composable
private fun LoadingRow(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(18.dp), color = LocalAccent.current.tint, strokeWidth = 2.dp)
        Spacer(Modifier.width(10.dp))
        Text(text, color = Pal.muted, fontSize = 13.sp)
    }
}

@Composable
private fun FactRow(label: String, value: String) {
    // The label takes the spare width, so the value stays at the right edge.
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = Pal.text, fontSize = 14.sp)
        Spacer(Modifier.width(10.dp))
        Text(value, color = Pal.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

// The first five rows, with "show all" for the rest.
@Composable
private fun <T> FactList(items: List<T>, row: @Composable (T) -> Unit) {
    // The flag is keyed on the list, so a list with different contents collapses back to five
    // rows.
    val all = remember(items) { mutableStateOf(false) }
    GroupBox {
        (if (all.value) items else items.take(5)).forEachIndexed { i, item ->
            if (i > 0) RowDivider()
            row(item)
        }
    }
    // The button appears only while collapsed with more than five items. Once expanded, the list
    // stays expanded until its contents change.
    if (!all.value && items.size > 5) {
        GlossButton(stringResource(R.string.cf_show_all), Modifier.fillMaxWidth(), style = BtnStyle.Ghost, height = 42.dp) {
            all.value = true
        }
    }
}

// Lists what load returns, filtered by what is typed; "use typed" takes the typed text as it is.
@Composable
private fun PickDialog(title: String, load: () -> List<String>, onDismiss: () -> Unit, onPick: (String) -> Unit) {
    // A null value means the entries are still loading.
    val items = remember { mutableStateOf<List<String>?>(null) }
    val typed = remember { mutableStateOf("") }
    // The Unit key runs the load once for each time the dialog is shown, on the IO dispatcher
    // through loadPickItems.
    LaunchedEffect(Unit) { items.value = withContext(Dispatchers.IO) { loadPickItems(load) } }
    // Dismissing only closes the dialog. The confirm button takes the trimmed typed text and is
    // enabled only when that text is not blank.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onPick(typed.value.trim()) }, enabled = typed.value.isNotBlank()) {
                Text(stringResource(R.string.cf_use_typed))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    value = typed.value,
                    onValueChange = { typed.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.cf_search)) },
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                val list = items.value
                if (list == null) LoadingRow(stringResource(R.string.cf_loading))
                else {
                    // The filter ignores case, and an empty filter keeps every entry because every
                    // string contains the empty string.
                    val shown = list.filter { it.contains(typed.value.trim(), ignoreCase = true) }
                    if (shown.isEmpty()) Text(stringResource(R.string.cf_no_results), color = Pal.muted, fontSize = 13.sp)
                    // The height cap makes a long list scroll inside the dialog, so the text field
                    // stays in view.
                    LazyColumn(Modifier.heightIn(max = 320.dp)) {
                        // Each row gets the filtered list and its index, so a tap passes the shown
                        // entry to onPick.
                        items(shown.size) { i -> PickDialogItemContent(shown, i, onPick) }
                    }
                }
            }
        },
    )
}
