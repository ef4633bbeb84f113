package com.allelio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Extension on ColumnScope because SubScreen calls it inside a Column.
 */
@Composable
fun ColumnScope.O2Page(model: ObdViewModel) {
    // The two O2 sensors of bank 1 are polled only while this page is on screen.
    DisposableEffect(Unit) {
        model.setScreenPids(listOf(0x14, 0x15))
        O2PageDisposable(model)
    }
    Text(stringResource(R.string.o2_explain), color = Pal.muted, fontSize = 14.sp)
    if (model.conn != ConnState.CONNECTED) { InfoCard(stringResource(R.string.connect_first)); return }

    val front = model.live[0x14]
    val rear = model.live[0x15]
    // Swing = highest minus lowest reading in the history. A working front sensor swings widely;
    // behind a working catalyst the rear one swings less than half as much. Ten readings at least
    // before any verdict.
    val frontSwing = front?.history?.takeIf { it.size >= 10 }?.let { it.max() - it.min() }
    val rearSwing = rear?.history?.takeIf { it.size >= 10 }?.let { it.max() - it.min() }
    val frontOk = frontSwing?.let { it >= 0.5f }
    val rearOk = if (frontSwing != null && rearSwing != null) rearSwing < frontSwing / 2 else null
    O2Card(stringResource(R.string.pid_o2_b1s1), front?.value,
        frontOk?.let { (if (it) R.string.o2_front_ok else R.string.o2_front_lazy) to it })
    O2Card(stringResource(R.string.pid_o2_b1s2), rear?.value,
        rearOk?.let { (if (it) R.string.o2_rear_ok else R.string.o2_rear_bad) to it })
}

@Composable
private fun O2Card(label: String, volts: Double?, verdict: Pair<Int, Boolean>?) {
    DarkCard(Modifier.fillMaxWidth()) {
        Text(label, color = Pal.text, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
        Text("${volts?.let { num(it, 2) } ?: "—"} ${stringResource(R.string.u_v)}",
            color = LocalAccent.current.soft, fontWeight = FontWeight.Bold, fontSize = 32.sp)
        if (verdict != null) {
            Spacer(Modifier.height(4.dp))
            Text(stringResource(verdict.first), color = if (verdict.second) Pal.okText else Pal.warnText, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold)
        }
    }
}
