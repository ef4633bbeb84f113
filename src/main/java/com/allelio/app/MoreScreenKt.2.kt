package com.allelio.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.rounded.PictureAsPdf
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.TableChart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allelio.app.obd.Monitor
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch

@Composable
private fun ReadinessMonitorList(monitors: List<Monitor>, context: Context) {
    // A divider goes between rows only, never above the first.
    monitors.forEachIndexed { i, m ->
        if (i > 0) RowDivider()
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no description because the status text beside it states the same thing.
            Icon(
                if (m.complete) Icons.Outlined.CheckCircle else Icons.Rounded.Schedule,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = if (m.complete) Pal.Ok else Pal.Warn,
            )
            Spacer(Modifier.width(12.dp))
            // The weight takes up the free width, which pushes the status text to the right edge.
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

@Composable
private fun ColumnScope.ReportsPage(model: ObdViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    Text(stringResource(R.string.reports_explain), color = Pal.Muted, fontSize = 14.sp)
    GlossButton(
        stringResource(R.string.make_report),
        Modifier.fillMaxWidth(),
        Icons.Rounded.PictureAsPdf,
        enabled = model.lastScan > 0L && !busy,
        onClick = {
            busy = true
            scope.launch {
                // The finally block clears busy even if makeReport throws, so a failed export
                // doesn't leave the button disabled for good.
                try {
                    Exporter.makeReport(context, model)
                } finally {
                    busy = false
                }
            }
        },
    )
    // This hint appears under the same lastScan == 0 condition that disables the button,
    // explaining why it can't be tapped.
    if (model.lastScan == 0L) {
        Text(stringResource(R.string.report_need_scan), color = Pal.Faint, fontSize = 13.sp)
    }
    // toList gives a separate list to iterate, so removeFile from a click handler changes the
    // model's collection and not the list being walked here.
    val files = model.data.files.toList()
    SectionLabel(stringResource(R.string.saved_files))
    if (files.isEmpty()) {
        InfoCard(stringResource(R.string.no_files))
    } else {
        GroupBox {
            files.forEachIndexed { i, file ->
                if (i > 0) RowDivider()
                // Only an exact "application/pdf" match counts as a report; every other mime type
                // is shown as a recording.
                val isPdf = file.mime == "application/pdf"
                // The end padding is only 4dp because the share icon carries its own 12dp inner
                // padding.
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
                        // Date takes file.time as milliseconds since the epoch.
                        Text(
                            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                                .format(Date(file.time)),
                            color = Pal.Muted,
                            fontSize = 12.sp,
                        )
                    }
                    // The 48dp box with 12dp padding on each side draws a 24dp glyph while keeping
                    // a 48dp tap area.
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
    Text(stringResource(R.string.downloads_folder), color = Pal.Faint, fontSize = 13.sp)
}
