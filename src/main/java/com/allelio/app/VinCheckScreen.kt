/*
 * Builds the VIN check page, where the user either types a VIN or reads it from the connected car,
 * then commits it with a button. Typed text passes through normalizeVin into `vin`, and the Check
 * button copies it into `checked`. A LaunchedEffect keyed on `checked` decodes the VIN offline,
 * merges in an online decode, then fetches model facts for the "eu" and "us" regions. Those
 * results fill the sections drawn under the buttons. `vin` and `checked` are saveable, while
 * `spec`, `eu`, `us` and `busy` are only remembered; after recreation the effect starts again
 * because its key `checked` is still non-empty. Every outbound link copies the checked VIN to the
 * clipboard before it opens the browser.
 */
package com.allelio.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allelio.app.obd.CarFacts
import com.allelio.app.obd.CarFactsData
import com.allelio.app.obd.CarIdent
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Сервисы истории по VIN: первый показываем отдельной карточкой,
 * остальные — списком кнопок под ней.
 */
private val historyServices = listOf(
    Pair(
        "carVertical",
        "https://www.carvertical.com/",
    ),
    Pair(
        "autoDNA",
        "https://www.autodna.com/",
    ),
    Pair(
        "Carlytics",
        "https://www.carlytics.eu/",
    ),
)

/**
 * Written as a ColumnScope extension, so its children go straight into the caller's Column, and
 * the early `return` further down only cuts off the remaining children.
 */
@Composable
fun ColumnScope.VinCheckPage(model: ObdViewModel, onOpenFacts: () -> Unit) {
    val context  = LocalContext.current
    val accent   = LocalAccent.current
    val clipboard = LocalClipboardManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // "iw" is the old ISO code for Hebrew. It is rewritten to "he" so that CarFacts.fetch gets the
    // current code.
    val lang = Lang.code.let { if (it == "iw") "he" else it }

    // Начальный VIN: из последнего чтения, или VIN подключённой машины
    val vin     = rememberSaveable { initialVinState(model) }
    // Автодекод по VIN
    val spec    = remember { mutableStateOf<CarSpec?>(null) }
    // Facts for each region stay null until their own fetch returns, so either section can be
    // missing on its own.
    val eu      = remember { mutableStateOf<CarFactsData?>(null) }
    val us      = remember { mutableStateOf<CarFactsData?>(null) }
    val busy    = remember { mutableStateOf(false) }
    // An empty string means nothing has been checked yet. Setting the same VIN again leaves the
    // state unchanged and does not restart the effect.
    val checked = rememberSaveable { createEmptyStringState() }   // VIN, по которому уже проверяли

    // Триггер автодекода после нажатия «Проверить»
    LaunchedEffect(checked.value) {
        // Skips the first composition, and any restore, where nothing has been committed.
        if (checked.value.isEmpty()) return@LaunchedEffect
        busy.value = true
        // Clears the previous VIN's results so they never show next to the new one while it loads.
        spec.value = null; eu.value = null; us.value = null
        try {
            val offline = CarIdent.fromVin(checked.value)
            // The offline result is published before the network call, so the card has content
            // while the online decode runs.
            spec.value = offline
            val online = withContext(Dispatchers.IO) { CarIdent.online(checked.value) }
            // When the online decode returns null, the offline spec stays both on screen and as
            // the input for the facts lookups.
            val merged = if (online != null) CarIdent.merge(offline, online).also { spec.value = it } else offline
            // The facts lookups need both make and model. Returning here leaves `eu` and `us`
            // null, and `finally` still clears `busy`.
            if (merged.make.isEmpty() || merged.model.isEmpty()) return@LaunchedEffect
            // A year that does not parse, such as "", is sent as 0.
            val year = merged.year.toIntOrNull() ?: 0
            // The lookups run one after the other: "us" starts only after "eu" has returned.
            eu.value = withContext(Dispatchers.IO) { CarFacts.fetch("eu", merged.make, merged.model, year, lang) }
            us.value = withContext(Dispatchers.IO) { CarFacts.fetch("us", merged.make, merged.model, year, lang) }
        } finally               { busy.value = false }
    }
    Text(stringResource(R.string.vin_explain), color = Pal.muted, fontSize = 14.sp)

    // ── Поле ввода VIN ───────────────────────────────────────────────────
    OutlinedTextField(
        value = vin.value,
        onValueChange = { normalizeVin(vin, it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.vin_hint)) },
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.None),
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
    // The warning appears only for non-empty invalid input and quotes its length. Sixteen
    // characters, for example, give the message with 16.
    if (vin.value.isNotEmpty() && !vinValid(vin.value)) {
        Text(stringResource(R.string.vin_bad, vin.value.length), color = Pal.warnText, fontSize = 13.sp)
    }

    // ── Читать VIN из ECU ─────────────────────────────────────────────
    val scope   = rememberCoroutineScope()
    // `reading` is true while askVin is pending. The read button is also disabled while the decode
    // is busy.
    val reading = remember { mutableStateOf(false) }
    GlossButton(
        text = stringResource(R.string.vin_read),
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Filled.Memory,
        style = BtnStyle.Outline,
        enabled = !reading.value && !busy.value,
        height = 48.dp,
        onClick = { startVinRead(model, context, scope, reading, vin, checked) },
    )

    // ── Проверить введённый VIN ───────────────────────────────────────
    GlossButton(
        text = stringResource(R.string.vin_check),
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Filled.Search,
        enabled = vinValid(vin.value) && !busy.value,
        height = 52.dp,
        onClick = { submitVin(keyboard, vin, checked) },
    )
    Text(stringResource(R.string.vin_read_manual), color = Pal.faint, fontSize = 12.sp)

    // Nothing below is drawn until a VIN has been committed.
    if (checked.value.isEmpty()) return

    // ── Автодекод ─────────────────────────────────────────────────────
    if (busy.value) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(18.dp), color = accent.tint, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
            Text(stringResource(R.string.cf_loading), color = Pal.muted, fontSize = 13.sp)
        }
    }
    SectionLabel(stringResource(R.string.vin_car))
    // The spec card needs a make or a model. The "nothing decoded" card is held back while busy,
    // so it does not flash before the online result arrives.
    spec.value?.takeIf { it.make.isNotEmpty() || it.model.isNotEmpty() }
        ?.let { sp -> GroupBox { showSpecRows(context, sp, checked) } }
        ?: if (!busy.value) InfoCard(stringResource(R.string.vin_decode_none)) else Unit

    // ── Надёжность модели: отзывы и техосмотр ─────────────────────────
    spec.value?.takeIf { it.make.length > 0 && it.model.length > 0 }
        ?.takeIf { eu.value != null || us.value != null }
        ?.let { sp ->
            SectionLabel(stringResource(R.string.vin_model_title))
            DarkCard(Modifier.fillMaxWidth()) { showFactsSection(sp, onOpenFacts, eu, us) }
        }

    // ── Локальные справочники (Молдова) ──────────────────────────────────
    SectionLabel(stringResource(R.string.vin_md_title))
    // The local registry section does not depend on decoding and appears for any checked VIN.
    DarkCard(Modifier.fillMaxWidth()) { showRcaSection(clipboard, checked, context) }

    // ── Международные сервисы истории ────────────────────────────────────
    SectionLabel(stringResource(R.string.vin_full_title))
    DarkCard(Modifier.fillMaxWidth()) { showHistorySection(clipboard, checked, context) }

    Text(stringResource(R.string.vin_full_note), color = Pal.faint, fontSize = 12.sp)
}

// ── Логика ────────────────────────────────────────────────────────────────────

private fun initialVinState(model: ObdViewModel): MutableState<String> =
    mutableStateOf(model.vin.ifEmpty { model.activeCar?.vin ?: "" })

private fun createEmptyStringState(): MutableState<String> =
    mutableStateOf("")

// Только буквы и цифры, в верхнем регистре, не длиннее 17 символов
private fun normalizeVin(vin: MutableState<String>, s: String) {
    // Upper-cases first, then keeps only letters and digits, then cuts to 17 characters. "wvw
    // zzz-1k" becomes "WVWZZZ1K". I, O and Q are kept here and rejected only by vinValid.
    vin.value = s.uppercase().filter { it.isLetterOrDigit() }.take(17)
}

private fun startVinRead(
    model: ObdViewModel,
    context: Context,
    scope: CoroutineScope,
    reading: MutableState<Boolean>,
    vin: MutableState<String>,
    checked: MutableState<String>,
) {
    // Reading needs a live connection. Without one, the same toast is shown that a null read
    // produces below.
    if (model.conn != ConnState.CONNECTED) {
        Toast.makeText(context, R.string.vin_need_conn, Toast.LENGTH_LONG).show()
        return
    }
    reading.value = true
    scope.launch {
        // `finally` releases the button even when askVin throws. The exception then leaves the
        // coroutine without any toast.
        val read = try {
            model.askVin()
        } finally {
            reading.value = false
        }
        when {
            // A null read is reported as a connection problem, and an empty read as "no VIN".
            read == null -> Toast.makeText(context, R.string.vin_need_conn, Toast.LENGTH_LONG).show()
            read.isEmpty() -> Toast.makeText(context, R.string.vin_read_none, Toast.LENGTH_LONG).show()
            else -> {
                // The read value fills the field as returned. It is committed automatically only
                // when it passes vinValid; otherwise the user sees the warning and can edit it.
                vin.value = read
                if (vinValid(read)) checked.value = read
            }
        }
    }
}

/**
 * Hides the keyboard and commits the field's current text, which starts the decode effect.
 */
private fun submitVin(keyboard: SoftwareKeyboardController?, vin: MutableState<String>, checked: MutableState<String>) {
    keyboard?.hide()
    checked.value = vin.value
}

@Composable
private fun showSpecRows(context: Context, spec: CarSpec, vin: MutableState<String>) {
    // Shows at most 12 label/value pairs, with a divider between rows but none above the first.
    // Labels get 42% of the width and values 58%.
    specRows(context, spec, vin.value, "").take(12).forEachIndexed { i, (k, v) ->
        if (i > 0) RowDivider()
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text(k, Modifier.weight(0.42f), color = Pal.muted, fontSize = 14.sp)
            Spacer(Modifier.width(10.dp))
            Text(v, Modifier.weight(0.58f), color = Pal.text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Writes make, model and year into CarFactsTarget before onOpenFacts runs. A non-numeric year is
 * stored as 0.
 */
private fun openFactsTarget(spec: CarSpec, onOpenFacts: () -> Unit) {
    CarFactsTarget.run {
        make = spec.make; model = spec.model
        year = spec.year.toIntOrNull() ?: 0
    }
    onOpenFacts()
}

@Composable
private fun showFactsSection(spec: CarSpec, onOpenFacts: () -> Unit, eu: MutableState<CarFactsData?>, us: MutableState<CarFactsData?>) {
    // Recalls from both regions are added, and a missing region counts as 0. For example, eu with
    // 3 and us null gives 3.
    val recalls = (eu.value?.recalls?.size ?: 0) + (us.value?.recalls?.size ?: 0)
    Text(
        stringResource(R.string.cf_recalls_n, recalls),
        color = Pal.text,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
    )
    // Inspection data is read only from the "eu" result, and only when it has at least one test.
    // fail_rate is a fraction, so 0.237 is shown as 24.
    eu.value?.mot?.takeIf { it.tests > 0 }?.let { mot ->
        Spacer(Modifier.height(4.dp))
        Text(
            stringResource(R.string.cf_mot_fail, (mot.fail_rate * 100).roundToInt()),
            color = Pal.muted,
            fontSize = 13.sp,
        )
    }
    Spacer(Modifier.height(10.dp))
    GlossButton(
        text = stringResource(R.string.vin_open_facts),
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Filled.Info,
        style = BtnStyle.Outline,
        height = 46.dp,
        onClick = { openFactsTarget(spec, onOpenFacts) },
    )
}

/**
 * Opens the fixed national insurance lookup page. openLink first copies the VIN.
 */
private fun openRcaSite(context: Context, clipboard: ClipboardManager, vin: MutableState<String>) {
    openLink(context, clipboard, vin, "https://rca.bnm.md/online")
}

@Composable
private fun showRcaSection(clipboard: ClipboardManager, vin: MutableState<String>, context: Context) {
    Text(stringResource(R.string.vin_md_x), color = Pal.muted, fontSize = 13.sp)
    Spacer(Modifier.height(10.dp))
    GlossButton(
        text = "rca.bnm.md",
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.AutoMirrored.Filled.OpenInNew,
        style = BtnStyle.Ghost,
        height = 46.dp,
        onClick = { openRcaSite(context, clipboard, vin) },
    )
}

/**
 * Used for the highlighted first service, and just delegates to openLink.
 */
private fun openHistorySite(url: String, context: Context, clipboard: ClipboardManager, vin: MutableState<String>) {
    openLink(context, clipboard, vin, url)
}

/**
 * Used for the remaining services, and just delegates to openLink.
 */
private fun openHistoryLink(url: String, context: Context, clipboard: ClipboardManager, vin: MutableState<String>) {
    openLink(context, clipboard, vin, url)
}

@Composable
private fun showHistorySection(clipboard: ClipboardManager, vin: MutableState<String>, context: Context) {
    Text(stringResource(R.string.vin_full_x), color = Pal.muted, fontSize = 13.sp)
    Spacer(Modifier.height(12.dp))
    // The first entry gets the highlighted card. historyServices must stay non-empty, because
    // first() throws on an empty list.
    historyServices.first().let { (name, url) ->
        val accent = LocalAccent.current
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(accent.tint.copy(alpha = 0.1f))
                .border(1.dp, accent.tint.copy(alpha = 0.45f), RoundedCornerShape(14.dp))
                .padding(12.dp)
        ) {
            Text(
                stringResource(R.string.vin_cv_title),
                color = Pal.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(4.dp))
            Text(stringResource(R.string.vin_cv_x), color = Pal.muted, fontSize = 13.sp)
            Spacer(Modifier.height(10.dp))
            GlossButton(
                text = name,
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.AutoMirrored.Filled.OpenInNew,
                height = 50.dp,
                onClick = { openHistorySite(url, context, clipboard, vin) },
            )
        }
    }
    Spacer(Modifier.height(12.dp))
    Text(stringResource(R.string.vin_other), color = Pal.muted, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    Spacer(Modifier.height(8.dp))
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // drop(1) skips the entry shown in the card above. With a single service this list is
        // empty.
        historyServices.drop(1).forEach { (name, url) ->
            GlossButton(
                text = name,
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.AutoMirrored.Filled.OpenInNew,
                style = BtnStyle.Ghost,
                height = 46.dp,
                onClick = { openHistoryLink(url, context, clipboard, vin) },
            )
        }
    }
}

/**
 * Copies whatever VIN the page passes in, which is the checked one, and confirms with a short
 * toast.
 */
private fun copyVin(clipboard: ClipboardManager, context: Context, vin: MutableState<String>) {
    clipboard.setText(AnnotatedString(vin.value))
    Toast.makeText(context, R.string.vin_copied, Toast.LENGTH_SHORT).show()
}

/**
 * Accepts exactly 17 letters or digits with no I, O or Q. A 17-character string containing an O
 * fails. The I/O/Q test is case-sensitive, and normalizeVin already upper-cases typed input.
 */
fun vinValid(vin: String): Boolean =
    vin.run { length == 17 && all { it.isLetterOrDigit() } && none { it in "IOQ" } }

private fun openLink(context: Context, clipboard: ClipboardManager, vin: MutableState<String>, url: String) {
    // The copy happens before the launch and stays on the clipboard even when no app can open the
    // link.
    copyVin(clipboard, context, vin)
    try {
        // FLAG_ACTIVITY_NEW_TASK lets the view intent start from a Context that is not an
        // Activity.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } catch (_: Exception) {
        // Any launch failure, such as no app able to handle the link, ends in this toast instead
        // of a crash.
        Toast.makeText(context, R.string.no_app_to_open, Toast.LENGTH_LONG).show()
    }
}
