package com.allelio.app

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AlleLioApp(model: ObdViewModel) {
    val context = LocalContext.current
    // A single collector lives as long as this composition; each event becomes a long toast.
    LaunchedEffect(Unit) { model.events.collect { Toast.makeText(context, it, Toast.LENGTH_LONG).show() } }

    val view = LocalView.current
    val keepOn = model.settings.keepScreenOn && model.conn == ConnState.CONNECTED
    // Keyed on keepOn, so each change disposes the old effect (clearing the flag) before the new
    // one sets it. Leaving the composition always turns keep-screen-on off.
    DisposableEffect(keepOn) {
        view.keepScreenOn = keepOn
        onDispose { view.keepScreenOn = false }
    }

    var showConnect by rememberSaveable { mutableStateOf(true) }
    var tab by rememberSaveable { mutableStateOf(Tab.DASH) }
    var sub by rememberSaveable { mutableStateOf<String?>(null) }

    // This only hides the connect screen on connecting. A later disconnect does not bring it back.
    LaunchedEffect(model.conn) {
        if (model.conn == ConnState.CONNECTED) showConnect = false
    }

    // Screen requests from outside the composition open a sub screen once
    LaunchedEffect(OpenScreen.request) {
        // Setting the request back to null relaunches this effect with nothing to do. It also lets
        // a later request for the same screen change the key again.
        val request = OpenScreen.request
        if (request != null) {
            showConnect = false
            sub = request
            OpenScreen.request = null
        }
    }

    // Back closes a sub screen first, then returns any other tab to DASH. On DASH with nothing
    // open, neither handler is enabled and back falls through to the system.
    BackHandler(sub != null) { sub = null }
    BackHandler(sub == null && !showConnect && tab != Tab.DASH) { tab = Tab.DASH }

    // Reopening the connect screen also clears any shown connection error.
    val openConnect = {
        showConnect = true
        model.dismissError()
    }

    Box(Modifier.fillMaxSize().screenBackground()) {
        // Display precedence is the connect screen, then the HUD, then other sub screens, then the
        // tabbed layout.
        if (showConnect) {
            ConnectScreen(model) { showConnect = false }
        } else if (sub == "hud") {
            HudScreen(model) { sub = null }
        } else if (sub != null) {
            // A delegated var cannot be smart-cast, so the null check above does not carry over to
            // this line.
            SubScreen(sub!!, model, { sub = null }, { sub = it })
        } else Column(Modifier.fillMaxSize()) {
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (tab) {
                    Tab.DASH -> DashboardScreen(model, openConnect, { tab = Tab.ERRORS }, onOpenCar = { sub = "carinfo" })
                    Tab.ERRORS -> ErrorsScreen(model, openConnect)
                    Tab.SENSORS -> SensorsScreen(model, openConnect)
                    Tab.TRIP -> TripScreen(model)
                    Tab.MORE -> MoreScreen(model, openConnect, onOpen = { sub = it })
                }
            }
            QuickBar(model, onGoConnect = openConnect, onScan = { tab = Tab.ERRORS })
            // The badge count is stored plus pending codes.
            BottomNav(tab, model.stored.size + model.pending.size, { tab = it })
        }
        // This is drawn last in the Box so the alarm banner sits above whichever screen is
        // showing.
        AlarmBanner(model, Modifier.align(Alignment.TopCenter).statusBarsPadding())
    }
}

@Composable
fun QuickBar(model: ObdViewModel, onGoConnect: () -> Unit, onScan: () -> Unit) {
    val accent = LocalAccent.current
    val connected = model.conn == ConnState.CONNECTED
    Column(Modifier.fillMaxWidth().background(Color(0xEB0A0F1A))) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0x1FA0B4D2)))
        // Only the first line of the error is shown; tapping it opens the connect screen.
        if (model.conn == ConnState.FAILED) Text(model.connError.lines().firstOrNull().orEmpty(), modifier = Modifier.fillMaxWidth().clickable { onGoConnect() }.padding(start = 16.dp, top = 8.dp, end = 16.dp), color = Pal.warnText, fontSize = 12.sp, maxLines = 2)
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            if (connected) GlossButton(stringResource(R.string.disconnect), Modifier.weight(1f), icon = Tri.bluetooth(), style = BtnStyle.Ghost, height = 48.dp, onClick = { model.disconnect() }) else {
                // INIT counts as connecting. Tapping the spinner row cancels through disconnect().
                val connecting = model.conn == ConnState.CONNECTING || model.conn == ConnState.INIT
                if (connecting) Row(Modifier.weight(1f).height(48.dp).clip(RoundedCornerShape(18.dp)).background(Pal.surface3).bouncy { model.disconnect() }.padding(horizontal = 14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                    CircularProgressIndicator(Modifier.size(18.dp), color = accent.tint, strokeWidth = 2.dp)
                    Spacer(Modifier.width(10.dp))
                    // The badge prefers the live stage text, then the protocol label (skipped when
                    // initStep is empty or "0"), then the generic connecting text.
                    val badge = if (model.stage.isNotEmpty()) model.stage else if (model.initStep.isNotEmpty() && model.initStep != "0") protocolLabel(model.initStep) else stringResource(R.string.connecting_short)
                    Text(badge, color = Pal.text, fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                }
                else GlossButton(stringResource(if (model.conn == ConnState.FAILED) R.string.retry else R.string.connect), Modifier.weight(1f), icon = Tri.plug, height = 48.dp, onClick = {
                    if (model.canQuickConnect) model.quickConnect() else onGoConnect()
                })
            }
            // The button is disabled while a code read is running or a link is being set up.
            // Otherwise it switches to the ERRORS tab before scanning, quick-connecting or opening
            // the connect screen.
            GlossButton(stringResource(R.string.scan), Modifier.weight(1f), icon = Tri.scan, style = if (connected) BtnStyle.Primary else BtnStyle.Outline, enabled = !model.dtcBusy && !(model.conn == ConnState.CONNECTING || model.conn == ConnState.INIT), height = 48.dp, onClick = {
                onScan()
                if (connected) model.scanCodes()
                else if (model.canQuickConnect) model.quickConnect()
                else onGoConnect()
            })
        }
    }
}

@Composable
fun NotConnectedBanner(model: ObdViewModel, onClick: () -> Unit) {
    // Nothing is drawn once connected.
    if (model.conn == ConnState.CONNECTED) return
    val accent = LocalAccent.current
    val shape = RoundedCornerShape(16.dp)
    Row(Modifier.fillMaxWidth().clip(shape).background(accent.tint.copy(alpha = 0.08f)).border(1.dp, accent.tint.copy(alpha = 0.4f), shape).bouncy(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Tri.bluetooth(), null, modifier = Modifier.size(22.dp), tint = accent.tint)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.not_connected), color = Pal.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(stringResource(R.string.tap_to_connect), color = Pal.muted, fontSize = 12.sp)
        }
        Icon(Tri.arrowR, null, modifier = Modifier.size(16.dp), tint = accent.soft)
    }
}

@Composable
fun BottomNav(tab: Tab, dtcCount: Int, select: (Tab) -> Unit) {
    Column(Modifier.fillMaxWidth().background(Color(0xEB0A0F1A))) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0x1FA0B4D2)))
        Row(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 8.dp, vertical = 6.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            val accent = LocalAccent.current
            // There is one equal-width slot per Tab entry, in declaration order.
            Tab.entries.forEach { t ->
                val sel = t == tab
                Column(Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).bouncy(role = Role.Tab) { select(t) }.padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(modifier = Modifier.size(56.dp, 30.dp).clip(RoundedCornerShape(15.dp)).background(if (sel) accent.tint.copy(alpha = 0.15f) else Color.Transparent), contentAlignment = Alignment.Center) {
                        Icon(t.icon, null, Modifier.size(23.dp), tint = if (sel) accent.tint else Pal.faint)
                        // Badge with the number of stored and pending trouble codes
                        if (t == Tab.ERRORS && dtcCount > 0) {
                            // The negative y offset and the 8 dp x shift push the badge past the
                            // icon box's top-right corner.
                            Box(Modifier.align(Alignment.TopEnd).offset(x = 8.dp, y = (-4).dp).size(17.dp).clip(RoundedCornerShape(9.dp)).background(Pal.warn), contentAlignment = Alignment.Center) { Text(dtcCount.toString(), color = Color(0xFF1A1203), fontSize = 10.sp, fontWeight = FontWeight.Bold) }
                        }
                    }
                    Spacer(Modifier.height(3.dp))
                    Text(stringResource(t.title), color = if (sel) accent.tint else Pal.faint, fontSize = 11.sp, fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Medium, maxLines = 1)
                }
            }
        }
    }
}
