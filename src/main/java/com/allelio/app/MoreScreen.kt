/*
 * Builds the "More" tab as a scrolling hub of gradient tiles, each of which passes a page key to
 * onOpen, followed by appearance and settings rows, a connect or disconnect button and a version
 * line. SubScreen takes one of those keys and maps it to both a title and a page composable, so
 * the key strings in MoreScreen and SubScreen have to match. Every settings change goes through
 * model.updateSettings as a function that copies the current Settings with one field changed. The
 * file also holds the units, car-management and report pages and a readiness monitor list. Dialog
 * flags and the car being edited live in remember state, so they survive recomposition but are
 * lost when the composable leaves the composition.
 */
package com.allelio.app

import android.app.Activity
import android.content.Context
import android.widget.Toast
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.rounded.AcUnit
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Air
import androidx.compose.material.icons.rounded.Analytics
import androidx.compose.material.icons.rounded.BatteryChargingFull
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.HealthAndSafety
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.LinkOff
import androidx.compose.material.icons.rounded.ManageSearch
import androidx.compose.material.icons.rounded.Memory
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.material.icons.rounded.PictureAsPdf
import androidx.compose.material.icons.rounded.Publish
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.Science
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Straighten
import androidx.compose.material.icons.rounded.Summarize
import androidx.compose.material.icons.rounded.TableChart
import androidx.compose.material.icons.rounded.TravelExplore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allelio.app.obd.Monitor
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Rebuilds the hub from model state on every recomposition. onConnect goes unchanged to the
 * connect button, and onOpen receives the page keys that SubScreen resolves. Rows of two tiles
 * split the width through weight(1f) with 10 dp gaps, while rows with one tile let it take the
 * full width.
 */
@Composable
fun MoreScreen(
    model: ObdViewModel,
    onConnect: () -> Unit,
    onOpen: (String) -> Unit,
) {
    // The context is used for the version lookup, the locale read and the Activity handed to
    // AppLocale.set when a language is picked.
    val context = LocalContext.current
    val accent = LocalAccent.current
    // Read once here and handed to the appearance and settings helpers, so they all show the same
    // snapshot within one composition.
    val settings = model.settings
    // Shared between the language row, which sets it, and the dialog after the column, which
    // clears it. remember keeps it across recompositions.
    val showLang = remember { mutableStateOf(false) }
    // verticalScroll lets the tiles and settings grow taller than the screen. spacedBy(14.dp) puts
    // the same gap between every child, section labels included.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The title scrolls away with the content because it is a child of the scrolling column.
        ScreenTitle(stringResource(R.string.tab_more))

        // ── 1) Vehicle & Diagnostics ───────────────────────────────
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The three colours are gradient start, gradient end, and the tint for icon and
            // border. The lambda sends the key that SubScreen maps to its page, so "carinfo" opens
            // CarInfoPage under the ident_title title.
            BigTile(
                Modifier.weight(1f),
                Icons.Rounded.TravelExplore,
                stringResource(R.string.ident_title),
                Color(0xFF1E4A7A), Color(0xFF142A49), Color(0xFF8FD0FF),
            ) { onOpen("carinfo") }
            BigTile(
                Modifier.weight(1f),
                Icons.Rounded.HealthAndSafety,
                stringResource(R.string.diag_title),
                Color(0xFF6A2A2E), Color(0xFF34161A), Color(0xFFFF9C8F),
            ) { onOpen("diag") }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The ECU count is added only when at least one is known. With 3 ECUs the title
            // becomes the ecu_title string followed by " · 3", and with 0 it is the plain string.
            val ecuCount = model.ecus.size
            val ecuTitle = if (ecuCount > 0) {
                stringResource(R.string.ecu_title) + " · " + ecuCount
            } else stringResource(R.string.ecu_title)
            BigTile(
                Modifier.weight(1f), Icons.Rounded.Memory, ecuTitle,
                Color(0xFF26406A), Color(0xFF16223D), Color(0xFF9FC2FF),
            ) { onOpen("ecus") }
            BigTile(
                Modifier.weight(1f), Icons.Rounded.AcUnit, stringResource(R.string.cf_title),
                Color(0xFF4A2A6A), Color(0xFF26163A), Color(0xFFD5A8FF),
            ) { onOpen("facts") }
        }
        // A row with a single weighted tile stretches that tile across the full width.
        Row(Modifier.fillMaxWidth()) {
            BigTile(
                Modifier.weight(1f), Icons.Rounded.ManageSearch, stringResource(R.string.vin_title),
                Color(0xFF2A5A6A), Color(0xFF16303A), Color(0xFF8FE3FF),
            ) { onOpen("vin") }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            BigTile(
                Modifier.weight(1f), Icons.Rounded.Checklist, stringResource(R.string.readiness),
                Color(0xFF1E5A7A), Color(0xFF143049), Color(0xFF7FE6EE),
            ) { onOpen("readiness") }
            BigTile(
                Modifier.weight(1f), Icons.Rounded.Air, stringResource(R.string.o2_test),
                Color(0xFF2C3F7A), Color(0xFF1A2448), Color(0xFFA9BBFF),
            ) { onOpen("o2") }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            BigTile(
                Modifier.weight(1f), Icons.Rounded.Science, stringResource(R.string.m6_title),
                Color(0xFF2A5A3A), Color(0xFF16301E), Color(0xFF8FF0B0),
            ) { onOpen("tests") }
            BigTile(
                Modifier.weight(1f), Icons.Rounded.BatteryChargingFull, stringResource(R.string.batt_title),
                Color(0xFF6A5A1E), Color(0xFF342C14), Color(0xFFFFE08F),
            ) { onOpen("battery") }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            BigTile(
                Modifier.weight(1f), Icons.Rounded.Analytics, stringResource(R.string.perf_title),
                Color(0xFF6A1E3A), Color(0xFF34141E), Color(0xFFFF8FB8),
            ) { onOpen("perf") }
            BigTile(
                Modifier.weight(1f), Icons.Rounded.Build, stringResource(R.string.svc_title),
                Color(0xFF3A4A5A), Color(0xFF1E2833), Color(0xFFB8D0E8),
            ) { onOpen("service") }
        }
        Row(Modifier.fillMaxWidth()) {
            BigTile(
                Modifier.weight(1f), Icons.Rounded.Publish, stringResource(R.string.hud_title),
                Color(0xFF1E2A5A), Color(0xFF101633), Color(0xFF9FB0FF),
            ) { onOpen("hud") }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            BigTile(
                Modifier.weight(1f), Icons.Rounded.Summarize, stringResource(R.string.reports),
                Color(0xFF5A3A1E), Color(0xFF2E1E14), Color(0xFFF5C46B),
            ) { onOpen("reports") }
            BigTile(
                Modifier.weight(1f), Icons.Rounded.DirectionsCar, stringResource(R.string.my_cars),
                Color(0xFF1E5A4A), Color(0xFF14302A), Color(0xFF6BE8B2),
            ) { onOpen("cars") }
        }

        // ── 2) Appearance ──────────────────────────────────────────
        SectionLabel(stringResource(R.string.appearance))
        // Both gradient stops are Pal.surface, so the card passes a brush but draws one flat
        // colour.
        DarkCard(
            Modifier.fillMaxWidth(),
            brush = Brush.verticalGradient(listOf(Pal.surface, Pal.surface)),
        ) {
            // accentPickerContent is a ColumnScope extension, so it can only be called inside a
            // column-scoped lambda like this card's content.
            accentPickerContent(settings, model)
        }
        GroupBox {
            // Receives showLang so its language row can raise the flag that shows the dialog
            // declared after the column.
            languageAndUnitsRows(model, onOpen, settings, context, showLang)
        }

        // ── Action: connect / disconnect ───────────────────────────
        if (model.conn == ConnState.CONNECTED) {
            // When connected, the ghost-style button calls model.disconnect directly.
            GlossButton(
                stringResource(R.string.disconnect), Modifier.fillMaxWidth(),
                Icons.Rounded.LinkOff, BtnStyle.Ghost, height = 50.dp, onClick = { model.disconnect() },
            )
        } else {
            // Any connection state other than CONNECTED shows Connect and leaves the connect flow
            // to the caller through onConnect.
            GlossButton(
                stringResource(R.string.connect), Modifier.fillMaxWidth(),
                height = 50.dp, onClick = onConnect,
            )
        }
        // The version string comes from the package info at composition time and is formatted into
        // about_line.
        Text(
            text = stringResource(R.string.about_line, context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""),
            color = Pal.dim, fontSize = 12.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
        )
    }
    // The dialog sits outside the scrolling Column so it is not laid out as a list item. The
    // chosen language is applied app-wide before the flag is cleared, and closing without choosing
    // leaves the locale unchanged.
    if (showLang.value) LanguageDialog(onDismiss = { showLang.value = false }, onSelect = {
        AppLocale.set(context as Activity, it)
        showLang.value = false
    })
}

// Navigation tile of the hub: a from-to gradient with the icon and border in tint.
@Composable
private fun BigTile(
    modifier: Modifier,
    icon: ImageVector,
    title: String,
    from: Color,
    to: Color,
    tint: Color,
    onClick: () -> Unit,
) {
    // One shape is used both to clip the gradient and to draw the outline, so both follow the same
    // 18 dp corners.
    val shape = RoundedCornerShape(18.dp)
    // Modifier order matters here. Clipping before background keeps the gradient inside the
    // corners, and bouncy comes before padding, so the whole tile, including its 14 dp inset,
    // responds to taps.
    Column(
        modifier
            .clip(shape)
            .background(Brush.linearGradient(listOf(from, to)))
            .border(1.dp, tint.copy(alpha = 0.35f), shape)
            .bouncy(onClick = onClick)
            .padding(14.dp),
    ) {
        // The icon has no content description because the title text next to it already names the
        // tile.
        Icon(icon, null, Modifier.size(26.dp), tint = tint)
        Spacer(Modifier.height(10.dp))
        // maxLines = 2 caps long titles at two lines.
        Text(title, color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
    }
}

// Appearance card: one swatch per accent; tapping one stores its index as Settings.accent.
@Composable
private fun ColumnScope.accentPickerContent(settings: Settings, model: ObdViewModel) {
    // Heading of the accent card. The swatches follow after a 12 dp gap.
    Text(stringResource(R.string.gauge_color), color = Pal.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(12.dp))
    // Each swatch gets weight(1f), so all accents share the row width equally however many there
    // are.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Accents.forEachIndexed { index, accent ->
            // The marked swatch is the one whose position in Accents equals
            // settings.accent. The stored accent is therefore a list index, and reordering
            // the accent list changes which swatch is marked.
            val sel = index == settings.accent
            // One shape is used for the swatch's clip and its border, so the outline matches the
            // clipped corners.
            val shape = RoundedCornerShape(12.dp)
            // Role.RadioButton reports each swatch to accessibility services as a radio choice. A
            // tap calls updateAccent with the swatch's index in Accents.
            Box(
                Modifier.weight(1f).height(42.dp).clip(shape)
                    .background(Brush.linearGradient(listOf(accent.light, accent.dark)))
                    // The marked swatch gets a 2 dp border in the text colour. All others get 1 dp
                    // of white at 25 %.
                    .border(if (sel) 2.dp else 1.dp, if (sel) Pal.text else Color.White.copy(alpha = 0.25f), shape)
                    .bouncy(role = Role.RadioButton) { updateAccent(model, index) },
                contentAlignment = Alignment.Center,
            ) {
                // Only the marked swatch draws the check, labelled with the accent name.
                if (sel) Icon(Icons.Rounded.Check, stringResource(accent.name), Modifier.size(20.dp), tint = Pal.OnAccent)
            }
        }
    }
}

/**
 * Hands model.updateSettings a transform instead of a finished Settings, so the change is applied
 * to whatever Settings the model holds when it runs.
 */
private fun updateAccent(model: ObdViewModel, i: Int) {
    model.updateSettings { copySettingsAccent(i, it) }
}

/**
 * The index goes to Settings.copy as its first positional argument, so it fills whichever property
 * the Settings primary constructor declares first. Every other property keeps its value.
 */
private fun copySettingsAccent(i: Int, settings: Settings): Settings {
    return settings.copy(i)
}

// Settings rows of the hub: language, units, adapter protocol and three switches.
@Composable
private fun ColumnScope.languageAndUnitsRows(
    model: ObdViewModel,
    onOpen: (String) -> Unit,
    settings: Settings,
    context: Context,
    showLang: MutableState<Boolean>,
) {
    // Find the language entry that matches the current app locale
    val current = AppLocale.current(context)
    // No match falls back to the as_phone string.
    val languageName = AppLocale.languages.firstOrNull { it.first == current }?.second ?: stringResource(R.string.as_phone)
    // Tapping the row only raises showLang. The dialog itself is composed by MoreScreen, outside
    // the scrolling column.
    ListRow(Icons.Rounded.Language, stringResource(R.string.language), languageName, { showLang.value = true })
    RowDivider()
    // The trailing text is the short unitsSummary line. The switches that change units live on the
    // "units" subpage.
    ListRow(Icons.Rounded.Straighten, stringResource(R.string.units), unitsSummary(model), { onOpen("units") })
    RowDivider()
    // A stored protocol of "0" is shown as the localised auto string, and any other value is
    // shown exactly as stored.
    val protocolText = if (settings.protocol == "0") stringResource(R.string.auto) else settings.protocol
    // The row shows the protocol text and opens the "adapter" key, which SubScreen resolves
    // through its else branch to AdapterPage.
    ListRow(Icons.Rounded.Memory, stringResource(R.string.adapter_protocol), protocolText, { onOpen("adapter") })
    RowDivider()
    // Auto-connect is routed through the helper functions below. The alarms and keep-screen
    // switches inline the same copy pattern.
    ListRow(Icons.Rounded.Bolt, stringResource(R.string.auto_connect)) { autoConnectSwitchContent(settings, model) }
    RowDivider()
    // The switch reports its new value as v, and the copy changes only alarms, so every other
    // setting is carried over.
    ListRow(Icons.Rounded.NotificationsActive, stringResource(R.string.alarm_setting)) {
        AccentSwitch(settings.alarms) { v -> model.updateSettings { it.copy(alarms = v) } }
    }
    RowDivider()
    // Same pattern as alarms, changing only keepScreenOn.
    ListRow(Icons.Rounded.PhoneAndroid, stringResource(R.string.keep_screen)) {
        AccentSwitch(settings.keepScreenOn) { v -> model.updateSettings { it.copy(keepScreenOn = v) } }
    }
}

@Composable
private fun autoConnectSwitchContent(settings: Settings, model: ObdViewModel) {
    // The switch shows the stored autoConnect value and passes each toggle to updateAutoConnect.
    AccentSwitch(settings.autoConnect) { updateAutoConnect(model, it) }
}

/**
 * Same transform-based update as updateAccent, so the change is applied to the model's current
 * Settings.
 */
private fun updateAutoConnect(model: ObdViewModel, enabled: Boolean) {
    model.updateSettings { copySettingsAutoConnect(enabled, it) }
}

/**
 * The named argument means only autoConnect differs from the given settings.
 */
private fun copySettingsAutoConnect(enabled: Boolean, settings: Settings): Settings {
    return settings.copy(autoConnect = enabled)
}

/**
 * Reads the current locale code itself, so the marked radio matches the app locale when the dialog
 * composes. Tapping outside or pressing the button calls onDismiss, and picking a row calls
 * onSelect with that row's code.
 */
@Composable
private fun LanguageDialog(onDismiss: () -> Unit, onSelect: (String) -> Unit) {
    val context = LocalContext.current
    val current: String = AppLocale.current(context)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { languageDialogButton(onDismiss) },
        title = { Text(stringResource(R.string.language)) },
        text = { languageDialogContent(onSelect, current) },
    )
}

// Confirm button of the language dialog.
@Composable
private fun languageDialogButton(onDismiss: () -> Unit) {
    // The only button closes the dialog without a choice. A language is chosen by tapping a row.
    TextButton(onDismiss) { Text(stringResource(R.string.cancel)) }
}

// Scrollable column with one radio row per language, led by the "as phone" entry.
@Composable
private fun languageDialogContent(onSelect: (String) -> Unit, current: String) {
    // The list scrolls so that a long language list fits within the dialog's text area.
    Column(Modifier.verticalScroll(rememberScrollState())) {
        val asPhone: String = stringResource(R.string.as_phone)
        // The "as phone" entry is placed before AppLocale.languages, so it is always the first
        // row. Its code is the empty string.
        val options = listOf("" to asPhone) + AppLocale.languages
        // Both the whole row and its radio button call onSelect with the same code, so tapping
        // either one picks the language.
        options.forEach { (code, label) ->
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable { onSelect(code) }.padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A row is marked when its code equals current. When current matches no code, no
                // row is marked.
                val selected: Boolean = code == current
                RadioButton(selected, { onSelect(code) })
                Text(label, fontSize = 16.sp)
            }
        }
    }
}

/**
 * A back header above a scrolling body, where page is the same key MoreScreen passes to onOpen.
 * onNavigate defaults to a no-op, so unless the host supplies it, the links to "facts" from the
 * VIN and car-info pages do nothing.
 */
@Composable
fun SubScreen(
    page: String,
    model: ObdViewModel,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit = {}
) {
    // The title and the content come from two separate when blocks over the same keys. A new page
    // needs a case in both, or it gets the adapter_protocol title or the AdapterPage body from the
    // else branches.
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

    // This screen fills the whole window, so status-bar and navigation-bar padding keep the header
    // and body clear of the system bars.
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
            // A 48 dp touch target with 12 dp padding leaves a 24 dp arrow. The AutoMirrored icon
            // flips in right-to-left layouts.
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
            // The title sits right after the back arrow with no spacer, relying on the arrow's own
            // 12 dp padding.
            Text(
                text = title,
                color = Pal.text,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // weight(1f) gives the body the height left under the header, which gives verticalScroll a
        // bounded viewport while the header stays fixed.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Each page draws inside this column with 14 dp spacing between its children.
            // VinCheckPage and CarInfoPage get a callback that asks the host to switch to the
            // "facts" page.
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
 * Three switches, each of which rewrites one unit flag through the transform factories below.
 */
@Composable
private fun ColumnScope.UnitsPage(model: ObdViewModel) {
    val settings = model.settings
    GroupBox {
        ListRow(Icons.Rounded.Straighten, stringResource(R.string.use_miles)) {
            // milesSetting(it) builds the transform for the new switch state, and updateSettings
            // applies it to the current Settings.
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
 * Returns a function instead of a Settings, so the model applies it to its current settings. The
 * captured v is the switch's new state.
 */
private fun milesSetting(v: Boolean): (Settings) -> Settings {
    return { it: Settings -> it.copy(miles = v) }
}

/**
 * Same pattern as milesSetting, changing only fahrenheit.
 */
private fun fahrenheitSetting(v: Boolean): (Settings) -> Settings {
    return { it: Settings -> it.copy(fahrenheit = v) }
}

/**
 * Same pattern, changing only kmPerL.
 */
private fun kmPerLSetting(v: Boolean): (Settings) -> Settings {
    return { it: Settings -> it.copy(kmPerL = v) }
}

/** Summary line for the Units entry row. */
@Composable
private fun unitsSummary(model: ObdViewModel): String {
    val settings = model.settings
    // Picks one short unit label per flag and joins them with " · ". For example, miles on,
    // fahrenheit off and kmPerL off give u_mi · u_c · u_l100.
    return listOf(
        stringResource(if (settings.miles) R.string.u_mi else R.string.u_km),
        stringResource(if (settings.fahrenheit) R.string.u_f else R.string.u_c),
        stringResource(if (settings.kmPerL) R.string.u_kmpl else R.string.u_l100)
    ).joinToString(" · ")
}

// ── "My cars" section: car list + add / rename / delete ──────────────────────

@Composable private fun ColumnScope.CarsPage(model: ObdViewModel) {
    // Car whose rename dialog is open.
    val renamingCar = remember { mutableStateOf<Car?>(null) }
    // Car awaiting delete confirmation.
    val deletingCar = remember { mutableStateOf<Car?>(null) }
    // Controls the add-car dialog, which opens from the button below the list.
    val addOpen = remember { mutableStateOf(false) }

    // When the list is empty, the page still shows the add button and the note after the info
    // card.
    val cars = model.data.cars
    if (cars.isEmpty()) {
        InfoCard(stringResource(R.string.cars_empty))
    }
    cars.forEach { car ->
        val active = car.id == model.settings.activeCarId
        val accent = LocalAccent.current
        // The active car's card uses the accent tint at 55 % alpha and every other card uses
        // Pal.line. Tapping anywhere on the card makes that car active.
        DarkCard(
            Modifier.fillMaxWidth(),
            if (active) accent.tint.copy(alpha = 0.55f) else Pal.line,
            onClick = { model.selectCar(car.id) },
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The radio button and the card both call selectCar, so either tap makes this car
                // active.
                RadioButton(selected = active, onClick = { model.selectCar(car.id) })
                Column(Modifier.weight(1f)) {
                    Text(car.name, color = Pal.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    // A car with an empty VIN shows the vin_unknown string instead of a blank "VIN
                    // " line.
                    Text(
                        if (car.vin.isEmpty()) stringResource(R.string.vin_unknown) else "VIN ${car.vin}",
                        color = Pal.muted, fontSize = 12.sp,
                    )
                    // Adds up the km of every trip tagged with this car's id on each
                    // recomposition. For example, trips of 12.5 and 30 km give 42.5.
                    val km = model.data.trips.filter { it.carId == car.id }.sumOf { it.km }
                    // A total of zero or less hides the line. A positive total is converted by
                    // distance into a value and unit that follow the current unit settings.
                    if (km > 0.0) {
                        val (value, unit) = distance(LocalContext.current, km, model.settings)
                        Text(
                            stringResource(R.string.total_value, "$value $unit"),
                            color = Pal.faint, fontSize = 12.sp,
                        )
                    }
                }
                // The edit icon only stores the car in renamingCar. The rename dialog below reacts
                // to that state.
                Icon(
                    Icons.Rounded.Edit, stringResource(R.string.change),
                    Modifier.size(44.dp).clip(CircleShape).bouncy(onClick = { renamingCar.value = car }).padding(11.dp),
                    tint = Pal.muted,
                )
                // The delete icon stores the car for confirmation. Nothing is removed until the
                // dialog's confirm button is pressed.
                Icon(
                    Icons.Rounded.DeleteOutline, stringResource(R.string.delete),
                    Modifier.size(44.dp).clip(CircleShape).bouncy(onClick = { deletingCar.value = car }).padding(11.dp),
                    tint = Pal.dangerText,
                )
            }
        }
    }
    // The add button appears below the list whether or not any cars exist.
    GlossButton(
        stringResource(R.string.add_car), Modifier.fillMaxWidth(), Icons.Rounded.Add, BtnStyle.Outline,
        height = 50.dp, onClick = { addOpen.value = true },
    )
    Text(stringResource(R.string.cars_note), color = Pal.faint, fontSize = 13.sp)

    // Reading the state into a local val allows the null check to smart-cast, and the dialog
    // lambdas keep the same car even after the state is cleared.
    val renaming = renamingCar.value
    if (renaming != null) {
        // The dialog opens prefilled with the current name. Confirming renames the car by id and
        // then clears the state, which closes the dialog.
        NameDialog(stringResource(R.string.car_name), renaming.name, { renamingCar.value = null },
            { newName -> model.renameCar(renaming.id, newName); renamingCar.value = null })
    }
    if (addOpen.value) {
        // The add dialog starts with an empty name, and confirming adds the car and lowers the
        // flag.
        NameDialog(stringResource(R.string.add_car), "", { addOpen.value = false },
            { name -> model.addCar(name); addOpen.value = false })
    }
    val deleting = deletingCar.value
    if (deleting != null) {
        // Dismissing by tapping outside or pressing cancel only clears deletingCar. Only the
        // confirm button calls deleteCar with the stored id.
        AlertDialog(
            onDismissRequest = { deletingCar.value = null },
            confirmButton = {
                TextButton(onClick = { model.deleteCar(deleting.id); deletingCar.value = null }) {
                    // The confirm label uses the danger colour to mark the action as destructive.
                    Text(stringResource(R.string.delete), color = Pal.danger)
                }
            },
            dismissButton = { carsDeleteDismissButton(deletingCar) },
            title = { carsDeleteTitle(deleting) },
            text = { Text(stringResource(R.string.delete_car_text)) },
        )
    }
}

// Dismiss button of the delete-car dialog.
@Composable
private fun carsDeleteDismissButton(state: MutableState<Car?>) {
    // Cancel clears the pending car, which removes the dialog on the next recomposition.
    TextButton({ carsDeleteDismissed(state) }) { Text(stringResource(R.string.cancel)) }
}

private fun carsDeleteDismissed(state: MutableState<Car?>) {
    // Setting the state to null is what closes the delete dialog, because CarsPage shows it only
    // while a car is stored.
    state.value = null
}

// Title of the delete-car dialog.
@Composable
private fun carsDeleteTitle(car: Car) {
    // The title is formatted with the car's name from the stored Car, so it stays stable while the
    // dialog is open.
    Text(stringResource(R.string.delete_car_title, car.name))
}


/**
 * Draws one row per monitor, showing completion as an icon, a name and a ready or not-ready label.
 * The context is passed on to monitorName to resolve each key's display name.
 */
@Composable
fun ReadinessMonitorList(monitors: List<Monitor>, context: Context) {
    // A divider goes before every row except the first, so n monitors get n − 1 dividers.
    monitors.forEachIndexed { i, m ->
        if (i > 0) RowDivider()
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A complete monitor shows the check icon in Pal.Ok. Any other monitor shows the clock
            // icon in Pal.Warn.
            Icon(
                if (m.complete) Icons.Outlined.CheckCircle else Icons.Rounded.Schedule,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = if (m.complete) Pal.Ok else Pal.Warn,
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the name take the space between icon and status, so long names wrap
            // instead of pushing the status label off the row.
            Text(
                monitorName(context, m.key),
                Modifier.weight(1f),
                color = Pal.Text,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                stringResource(if (m.complete) R.string.mon_ready else R.string.mon_not_ready),
                color = if (m.complete) Pal.OkText else Pal.WarnText,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Exports a report from the last scan and lists saved files that can be opened or shared.
 */
@Composable
private fun ColumnScope.ReportsPage(model: ObdViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // busy turns the button off while an export runs, so repeated taps cannot start overlapping
    // exports.
    var busy by remember { mutableStateOf(false) }
    Text(stringResource(R.string.reports_explain), color = Pal.Muted, fontSize = 14.sp)
    // The button is enabled only after a scan has been recorded (lastScan above 0) and while no
    // export is running.
    GlossButton(
        stringResource(R.string.make_report),
        Modifier.fillMaxWidth(),
        Icons.Rounded.PictureAsPdf,
        enabled = model.lastScan > 0L && !busy,
        onClick = {
            busy = true
            scope.launch {
                // The finally block clears busy whether makeReport returns, throws or is
                // cancelled, so the button does not stay disabled.
                try {
                    Exporter.makeReport(context, model)
                } finally {
                    busy = false
                }
            }
        },
    )
    // Explains the disabled button using the same lastScan check as the enabled condition.
    if (model.lastScan == 0L) {
        Text(stringResource(R.string.report_need_scan), color = Pal.Faint, fontSize = 13.sp)
    }
    // toList takes a copy of the file list for this composition.
    val files = model.data.files.toList()
    SectionLabel(stringResource(R.string.saved_files))
    if (files.isEmpty()) {
        InfoCard(stringResource(R.string.no_files))
    } else {
        GroupBox {
            files.forEachIndexed { i, file ->
                if (i > 0) RowDivider()
                // Only the exact mime type "application/pdf" gets the PDF icon and label. Any
                // other mime type is shown as a recording.
                val isPdf = file.mime == "application/pdf"
                // A tap checks first that the file still exists. A missing file shows file_gone
                // and is removed from the model, and an existing file that cannot be opened shows
                // no_app_to_open.
                Row(
                    Modifier.fillMaxWidth()
                        .clickable {
                            // A file deleted outside the app is dropped from the list
                            if (!Exporter.exists(context, file)) {
                                Toast.makeText(context, R.string.file_gone, Toast.LENGTH_LONG).show()
                                model.removeFile(file)
                            } else if (!Exporter.open(context, file)) {
                                Toast.makeText(context, R.string.no_app_to_open, Toast.LENGTH_LONG).show()
                            }
                        }
                        .padding(start = 14.dp, top = 10.dp, end = 4.dp, bottom = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon colour follows the same PDF check as the label, so reports and
                    // recordings are told apart by colour as well.
                    Icon(
                        if (isPdf) Icons.Rounded.PictureAsPdf else Icons.Rounded.TableChart,
                        contentDescription = null,
                        modifier = Modifier.size(26.dp),
                        tint = Color(if (isPdf) 0xFFFF8A8A else 0xFF6BE8B2),
                    )
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            stringResource(if (isPdf) R.string.file_report else R.string.file_recording),
                            color = Pal.Text,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // file.time is read as epoch milliseconds by Date, then shown as a medium
                        // date with a short time in the device locale.
                        Text(
                            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                                .format(Date(file.time)),
                            color = Pal.Muted,
                            fontSize = 12.sp,
                        )
                    }
                    // The share icon has its own bouncy handler and 48 dp target inside the
                    // clickable row, so it shares the file instead of opening it.
                    Icon(
                        Icons.Rounded.Share,
                        contentDescription = stringResource(R.string.share),
                        modifier = Modifier.size(48.dp).clip(CircleShape)
                            .bouncy { Exporter.share(context, file) }
                            .padding(12.dp),
                        tint = LocalAccent.current.tint,
                    )
                }
            }
        }
    }
    // The downloads_folder note appears below the list in every state, including when no files are
    // saved.
    Text(stringResource(R.string.downloads_folder), color = Pal.Faint, fontSize = 13.sp)
}
