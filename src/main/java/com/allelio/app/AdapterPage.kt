package com.allelio.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The adapter's protocol codes: "0" lets it search by itself, "1" to "A" fix one protocol.
private val protocols = listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A")

/**
 * Extension on ColumnScope because SubScreen calls it inside a Column.
 */
@Composable
fun ColumnScope.AdapterPage(model: ObdViewModel) {
    Text(stringResource(R.string.protocol_explain), color = Pal.muted, fontSize = 14.sp)
    SectionLabel(stringResource(R.string.protocol))
    GroupBox {
        protocols.forEachIndexed { i, code ->
            if (i > 0) RowDivider()
            // The choice is saved in Settings and used from the next connection on.
            Row(
                Modifier.fillMaxWidth().clickable { selectProtocol(model, code) }.padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(model.settings.protocol == code, onClick = { selectProtocol(model, code) })
                Text(if (code == "0") stringResource(R.string.auto) else protocolLabel(code), color = Pal.text, fontSize = 15.sp)
            }
        }
    }
}

private fun selectProtocol(model: ObdViewModel, code: String) {
    model.updateSettings { it.copy(protocol = code) }
}
