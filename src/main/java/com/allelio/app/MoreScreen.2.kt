package com.allelio.app

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.HealthAndSafety
import androidx.compose.material.icons.rounded.ManageSearch
import androidx.compose.material.icons.rounded.TravelExplore
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.LocaleListCompat

/**
 * Hub screen made of navigation tiles, app settings and the connection action. Each tile
 * identifies its destination only by the string it passes to onOpen.
 */
@Composable
fun MoreScreen(
    model: ObdViewModel,
    onConnect: () -> Unit,
    onOpen: (String) -> Unit,
) {
    val context = LocalContext.current
    val accent = LocalAccent.current
    val settings = model.settings
    // Held with remember, so the dialog's visibility survives recomposition but is not saved
    // across a recreated activity.
    var showLang by remember { mutableStateOf(false) }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        ScreenTitle(stringResource(R.string.tab_more))

        // ── 1) Vehicle & Diagnostics ───────────────────────────────
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            BigTile(
                Modifier.weight(1f),
                Icons.Rounded.TravelExplore,
                stringResource(R.string.ident_title),
                Color(0xFF1E4A7A), Color(0xFF142A49), Color(0xFF8FD0FF),
            ) { onOpen("ident") }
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
            val ecuCount = model.ecus.size
            // The count is appended only when at least one ECU is known. With 3 ECUs the title
            // reads "<ecu_title> · 3", and with none it is the bare title.
            val ecuTitle = if (ecuCount > 0) {
                stringResource(R.string.ecu_title) + " · " + ecuCount
            } else stringResource(R.string.ecu_title)
            BigTile(
                Modifier.weight(1f), md_ecu(), ecuTitle,
                Color(0xFF26406A), Color(0xFF16223D), Color(0xFF9FC2FF),
            ) { onOpen("ecu") }
            BigTile(
                Modifier.weight(1f), md_freeze(), stringResource(R.string.cf_title),
                Color(0xFF4A2A6A), Color(0xFF26163A), Color(0xFFD5A8FF),
            ) { onOpen("cf") }
        }
        // A lone tile with weight 1f spans the full row, so no spacing arrangement is needed here.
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
                Modifier.weight(1f), md_readiness(), stringResource(R.string.readiness),
                Color(0xFF1E5A7A), Color(0xFF143049), Color(0xFF7FE6EE),
            ) { onOpen("readiness") }
            BigTile(
                Modifier.weight(1f), md_o2(), stringResource(R.string.o2_test),
                Color(0xFF2C3F7A), Color(0xFF1A2448), Color(0xFFA9BBFF),
            ) { onOpen("o2") }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            BigTile(
                Modifier.weight(1f), md_mode6(), stringResource(R.string.m6_title),
                Color(0xFF2A5A3A), Color(0xFF16301E), Color(0xFF8FF0B0),
            ) { onOpen("m6") }
            BigTile(
                Modifier.weight(1f), md_battery(), stringResource(R.string.batt_title),
                Color(0xFF6A5A1E), Color(0xFF342C14), Color(0xFFFFE08F),
            ) { onOpen("batt") }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            BigTile(
                Modifier.weight(1f), md_analysis(), stringResource(R.string.perf_title),
                Color(0xFF6A1E3A), Color(0xFF34141E), Color(0xFFFF8FB8),
            ) { onOpen("perf") }
            BigTile(
                Modifier.weight(1f), Icons.Rounded.Build, stringResource(R.string.svc_title),
                Color(0xFF3A4A5A), Color(0xFF1E2833), Color(0xFFB8D0E8),
            ) { onOpen("svc") }
        }
        // Full-width single tile, like the VIN row.
        Row(Modifier.fillMaxWidth()) {
            BigTile(
                Modifier.weight(1f), md_publish(), stringResource(R.string.hud_title),
                Color(0xFF1E2A5A), Color(0xFF101633), Color(0xFF9FB0FF),
            ) { onOpen("hud") }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            BigTile(
                Modifier.weight(1f), md_reports(), stringResource(R.string.reports),
                Color(0xFF5A3A1E), Color(0xFF2E1E14), Color(0xFFF5C46B),
            ) { onOpen("reports") }
            BigTile(
                Modifier.weight(1f), md_directions_car(), stringResource(R.string.my_cars),
                Color(0xFF1E5A4A), Color(0xFF14302A), Color(0xFF6BE8B2),
            ) { onOpen("cars") }
        }

        // ── 2) Appearance ──────────────────────────────────────────
        SectionLabel(stringResource(R.string.appearance))
        DarkCard(
            Modifier.fillMaxWidth(),
            brush = Brush.verticalGradient(listOf(Pal.surface, Pal.surface)),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // All three options share the same callback. The tapped option's AppTheme arrives
                // as it and goes straight to the model, while settings.appTheme is passed in as
                // the current value.
                AppOption(
                    stringResource(R.string.app_green), AppTheme.GREEN,
                    settings.appTheme, Modifier.weight(1f),
                ) { model.setAppTheme(it) }
                Spacer(Modifier.width(10.dp))
                AppOption(
                    stringResource(R.string.app_dark), AppTheme.DARK,
                    settings.appTheme, Modifier.weight(1f),
                ) { model.setAppTheme(it) }
                Spacer(Modifier.width(10.dp))
                AppOption(
                    stringResource(R.string.app_red), AppTheme.RED,
                    settings.appTheme, Modifier.weight(1f),
                ) { model.setAppTheme(it) }
            }
        }
        GroupBox {
            MenuLine(
                arrowLanguage, stringResource(R.string.language),
                localeLabel(AppCompatDelegate.getApplicationLocales().toLanguageTags()),
            ) { showLang = true }
        }

        // ── Action: connect / disconnect ───────────────────────────
        if (model.conn == ConnState.CONNECTED) {
            GlossButton(
                stringResource(R.string.disconnect), Modifier.fillMaxWidth(),
                md_disconnect(), BtnStyle.Ghost, height = 50.dp, onClick = { model.disconnect() },
            )
        } else {
            GlossButton(
                stringResource(R.string.connect), Modifier.fillMaxWidth(),
                height = 50.dp, onClick = onConnect,
            )
        }
        // The version string comes from BuildInfo at composition time and is formatted into
        // about_line.
        Text(
            text = stringResource(R.string.about_line, BuildInfo.version(context)),
            color = Pal.dim, fontSize = 12.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
        )
    }
    // The dialog sits outside the scrolling Column so it is not laid out as a list item. The
    // chosen tags are applied app-wide before the flag is cleared, and closing without applying
    // leaves the locale unchanged.
    if (showLang) LanguageDialog(onApply = {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(it))
        showLang = false
    }, onClose = { showLang = false })
}
