/*
 * Builds the start screen, where the user picks a transport and an adapter, or goes on with the
 * demo car or with no connection. Local state holds the chosen tab, dialog flags, a device list
 * that DeviceFinder's callback fills, and the permission result. A DisposableEffect keyed on
 * permission and tab starts the Bluetooth search and stops it again. The status card is drawn from
 * model.conn. Every action goes to the model: connectTo, quickConnect, disconnect or
 * updateSettings. Three dialogs sit below the layout: help, editing the Wi-Fi host and port, and
 * the connection log with a share action.
 */
package com.allelio.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings as AndroidSettings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The start screen: pick a transport and an adapter, or go on with the demo car or without one.
@Composable
fun ConnectScreen(model: ObdViewModel, onSkip: () -> Unit) {
    val context = LocalContext.current
    val accent = LocalAccent.current
    val settings = model.settings
    // Only the tab survives configuration changes; the dialog flags use plain remember and reset
    // when the activity is recreated.
    var tab by rememberSaveable { mutableStateOf(ConnTab.BT) }
    var showHelp by remember { mutableStateOf(false) }
    var showLog by remember { mutableStateOf(false) }
    var showWifi by remember { mutableStateOf(false) }
    var showOthers by remember { mutableStateOf(false) }

    // Devices as DeviceFinder reports them; an address is listed once, as first reported, so a
    // bonded device keeps its flag.
    val devices = remember { mutableStateListOf<FoundDevice>() }
    // The finder is created once per composition. Its callback appends to a snapshot list, so each
    // newly reported address recomposes the device section.
    val finder = remember { DeviceFinder(context) { d -> if (devices.none { it.address == d.address }) devices.add(d) } }
    // Android 12 and later ask for the Bluetooth permissions, older versions for location.
    val perms = if (Build.VERSION.SDK_INT >= 31) arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    // Checks the platform again on every call, so the launcher callback sees the answer the user
    // just gave.
    fun granted() = perms.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    // The initial value is read once; after that, only the launcher callback updates it.
    var hasPerm by remember { mutableStateOf(granted()) }
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { hasPerm = granted() }
    // Keyed on Unit, so the permission request fires only on the first composition, and only when
    // something is still missing.
    LaunchedEffect(Unit) { if (!hasPerm) permLauncher.launch(perms) }
    // The search runs only while the Bluetooth tab shows, with the permission.
    DisposableEffect(hasPerm, tab) {
        // When hasPerm or tab changes, onDispose stops the running search before the effect runs
        // again. Switching from Bluetooth to Wi-Fi stops the search, and switching back starts it
        // again.
        if (hasPerm && tab == ConnTab.BT) finder.start()
        onDispose { finder.stop() }
    }
    // INIT counts as connecting, so cancel stays visible and the connect buttons stay disabled
    // until the link is fully up or has failed.
    val connecting = model.conn == ConnState.CONNECTING || model.conn == ConnState.INIT

    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ScreenTitle(stringResource(R.string.connect), Modifier.weight(1f))
            Icon(
                Icons.AutoMirrored.Rounded.HelpOutline, stringResource(R.string.help_title),
                Modifier.size(44.dp).clip(CircleShape).bouncy { showHelp = true }.padding(10.dp), tint = Pal.muted
            )
        }

        // Connection state; a connection being set up can be cancelled.
        DarkCard(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The dot is green when connected, red when failed, and dim when idle.
                if (connecting) CircularProgressIndicator(Modifier.size(18.dp), color = accent.tint, strokeWidth = 2.dp)
                else Dot(when (model.conn) { ConnState.CONNECTED -> Pal.Ok; ConnState.FAILED -> Pal.Danger; else -> Pal.Dim })
                Spacer(Modifier.width(10.dp))
                Text(
                    when (model.conn) {
                        ConnState.IDLE -> stringResource(R.string.st_idle)
                        ConnState.CONNECTING -> stringResource(R.string.st_connecting)
                        // During INIT, a non-empty stage text wins. Otherwise st_init shows until
                        // initStep is set, and st_protocol after that.
                        ConnState.INIT -> model.stage.ifEmpty {
                            stringResource(if (model.initStep.isEmpty()) R.string.st_init else R.string.st_protocol)
                        }
                        ConnState.CONNECTED -> stringResource(R.string.connected_rate, model.requestsPerSec)
                        ConnState.FAILED -> stringResource(R.string.st_failed)
                    },
                    color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold
                )
            }
            if (model.conn == ConnState.IDLE) Text(stringResource(R.string.st_hint), color = Pal.muted, fontSize = 13.sp)
            // Cancel ends the attempt through disconnect; there is no separate abort path.
            if (connecting) TextButton(onClick = { model.disconnect() }) { Text(stringResource(R.string.cancel)) }
            // A failure shows the model's error text and a button that opens the connection log
            // dialog.
            if (model.conn == ConnState.FAILED) {
                Text(model.connError, color = Pal.warnText, fontSize = 13.sp)
                OutlinedButton(onClick = { showLog = true }) {
                    Text(stringResource(R.string.conn_log), fontWeight = FontWeight.Medium)
                }
            }
        }

        // The saved adapter: a tap connects again, forget clears it.
        if (settings.lastAddress.isNotEmpty()) {
            SectionLabel(stringResource(R.string.last_adapter))
            // Taps are ignored while an attempt is running, so a second quick connect cannot start
            // on top of the first.
            DarkCard(Modifier.fillMaxWidth(), onClick = { if (!connecting) model.quickConnect() }) {
                Text(settings.lastName, color = Pal.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(settings.lastAddress, color = Pal.faint, fontSize = 12.sp)
                // Kind, address and name are cleared together. With lastAddress empty, this whole
                // section disappears on the next recomposition.
                TextButton(onClick = { model.updateSettings { it.copy(lastKind = "", lastAddress = "", lastName = "") } }) {
                    Text(stringResource(R.string.forget_adapter), color = Pal.dangerText)
                }
            }
        }

        // Transport tabs
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Pal.surface).padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // One tab per ConnTab entry, all the same width; the labels are fixed strings rather
            // than resources.
            ConnTab.entries.forEach { t ->
                val sel = t == tab
                Text(
                    when (t) { ConnTab.BT -> "Bluetooth"; ConnTab.WIFI -> "Wi-Fi"; ConnTab.USB -> "USB" },
                    Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                        .background(if (sel) accent.tint.copy(alpha = 0.15f) else Pal.surface)
                        .bouncy(role = Role.Tab) { tab = t }.padding(vertical = 10.dp),
                    color = if (sel) accent.tint else Pal.muted, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }

        when (tab) {
            ConnTab.BT -> {
                // The checks run in order: no Bluetooth hardware, then a missing permission, then
                // Bluetooth switched off, then the list. Tapping the permission card asks again.
                if (!finder.present()) InfoCard(stringResource(R.string.no_bluetooth))
                else if (!hasPerm) DarkCard(Modifier.fillMaxWidth(), onClick = { permLauncher.launch(perms) }) {
                    Text(stringResource(R.string.need_bt_perm), color = Pal.warnText, fontSize = 14.sp)
                }
                else if (!finder.enabled()) InfoCard(stringResource(R.string.bt_off))
                else {
                    // Likely adapters first, then bonded ones, then the strongest signal.
                    val sorted = devices.sortedWith(RssiComparator(BondedComparator(LikelyObdComparator())))
                    // partition keeps the sorted order, so both groups stay ranked the same way.
                    val (likely, others) = sorted.partition { it.likelyObd }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        SectionLabel(stringResource(R.string.found_nearby), Modifier.weight(1f))
                        CircularProgressIndicator(Modifier.size(14.dp), color = accent.tint, strokeWidth = 2.dp)
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(R.string.st_scanning), color = Pal.faint, fontSize = 12.sp)
                    }
                    // The scanning spinner shows even when the list is empty, since the search
                    // keeps running while this tab is open.
                    if (sorted.isEmpty()) InfoCard(stringResource(R.string.no_devices))
                    if (likely.isNotEmpty()) GroupBox { DeviceRows(model, likely, connecting) }
                    // Non-adapter devices stay collapsed behind a toggle whose label flips with
                    // showOthers.
                    if (others.isNotEmpty()) {
                        TextButton(onClick = { showOthers = !showOthers }) {
                            Text(stringResource(if (showOthers) R.string.hide_other_devices else R.string.other_devices))
                        }
                        if (showOthers) GroupBox { DeviceRows(model, others, connecting) }
                    }
                    Text(stringResource(R.string.obdlink_hint), color = Pal.faint, fontSize = 12.sp)
                }
                // The pairing shortcut is shown in every Bluetooth state, including no permission
                // and Bluetooth off.
                TextButton(onClick = { context.startActivity(Intent(AndroidSettings.ACTION_BLUETOOTH_SETTINGS)) }) {
                    Icon(Icons.Rounded.Settings, null, Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.pair_hint), fontSize = 13.sp)
                }
            }
            ConnTab.WIFI -> {
                Text(stringResource(R.string.wifi_hint), color = Pal.muted, fontSize = 14.sp)
                // host:port is used as both the name and the address of a WIFI FoundDevice passed
                // to connectTo.
                val address = "${settings.wifiHost}:${settings.wifiPort}"
                // The card edits the address; the button connects to it.
                DarkCard(Modifier.fillMaxWidth(), onClick = { showWifi = true }) {
                    Text(stringResource(R.string.ip_address), color = Pal.faint, fontSize = 12.sp)
                    Text(address, color = Pal.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
                GlossButton(stringResource(R.string.connect), Modifier.fillMaxWidth(), icon = Tri.plug, enabled = !connecting) {
                    model.connectTo(FoundDevice(address, address, DevKind.WIFI, false, 0))
                }
                TextButton(onClick = { context.startActivity(Intent(AndroidSettings.ACTION_WIFI_SETTINGS)) }) {
                    Icon(Icons.Rounded.Wifi, null, Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.open_wifi_settings), fontSize = 13.sp)
                }
            }
            // The USB tab only shows an information card and offers no action.
            ConnTab.USB -> InfoCard(stringResource(R.string.usb_soon))
        }

        // The demo connection goes through the same connectTo path, as a DEMO device whose address
        // is "demo".
        OutlinedButton(onClick = { model.connectTo(FoundDevice(context.getString(R.string.demo_mode), "demo", DevKind.DEMO, false, 0)) },
            Modifier.fillMaxWidth(), enabled = !connecting) {
            Text(stringResource(R.string.demo_mode), fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
        }
        // Leaves the screen through the caller's onSkip without touching the connection.
        TextButton(onClick = onSkip, Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.without_connection), color = Pal.Muted, textAlign = TextAlign.Center)
        }
    }

    if (showHelp) {
        AlertDialog(
            onDismissRequest = { showHelp = false },
            confirmButton = { TextButton(onClick = { showHelp = false }) { Text(stringResource(R.string.ok)) } },
            title = { Text(stringResource(R.string.help_title)) },
            text = { Text(stringResource(R.string.help_text)) },
        )
    }

    if (showWifi) {
        // The fields are remembered inside the if block. Each time the dialog opens they start
        // again from the saved settings, so unsaved edits are lost on cancel.
        var host by remember { mutableStateOf(settings.wifiHost) }
        var port by remember { mutableStateOf(settings.wifiPort.toString()) }
        AlertDialog(
            onDismissRequest = { showWifi = false },
            confirmButton = {
                // A port that does not parse keeps the saved one.
                TextButton(onClick = {
                    model.updateSettings { it.copy(wifiHost = host.trim(), wifiPort = port.toIntOrNull() ?: it.wifiPort) }
                    showWifi = false
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { showWifi = false }) { Text(stringResource(R.string.cancel)) } },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(host, { host = it }, label = { Text(stringResource(R.string.ip_address)) }, singleLine = true)
                    // Keeps only digits and at most five of them. For example, "80a81" becomes
                    // "8081" and "123456" becomes "12345". An empty field fails to parse on save.
                    OutlinedTextField(port, { port = it.filter(Char::isDigit).take(5) }, label = { Text(stringResource(R.string.port)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                }
            },
        )
    }

    if (showLog) {
        // The log is read from the model whenever the dialog recomposes; share sends that same
        // text as plain text through the system chooser.
        val log = model.connLog()
        AlertDialog(
            onDismissRequest = { showLog = false },
            confirmButton = { TextButton(onClick = { showLog = false }) { Text(stringResource(R.string.ok)) } },
            dismissButton = {
                TextButton(onClick = {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, log)
                    context.startActivity(Intent.createChooser(send, null))
                }) { Text(stringResource(R.string.share)) }
            },
            title = { Text(stringResource(R.string.conn_log)) },
            text = {
                Text(log, Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState()),
                    fontFamily = FontFamily.Monospace, fontSize = 11.sp)
            },
        )
    }
}

/**
 * Draws devices with dividers between them. Bonded devices show the paired label instead of their
 * address, and rows get no click handler while a connection is being set up.
 */
@Composable
private fun DeviceRows(model: ObdViewModel, list: List<FoundDevice>, connecting: Boolean) {
    list.forEachIndexed { i, d ->
        if (i > 0) RowDivider()
        ListRow(
            Tri.bluetooth(), d.name,
            if (d.bonded) stringResource(R.string.paired) else d.address,
            onClick = if (connecting) null else ({ model.connectTo(d) })
        )
    }
}
