/*
 * Builds the report on the IO dispatcher, clears the caller's making flag back on the calling
 * context, then shows a toast if saving failed.
 */
package com.allelio.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs Exporter.report() off the UI thread, then opens the saved report. */
suspend fun exportReport(ctx: Context, vm: ObdViewModel, making: MutableState<Boolean>) {
    val file = withContext(Dispatchers.IO) { Exporter.report(ctx, vm) }
    making.value = false
    if (file == null)
        Toast.makeText(ctx, R.string.save_failed, Toast.LENGTH_LONG).show()
    else if (!Exporter.open(ctx, file))
        Toast.makeText(ctx, R.string.report_saved, Toast.LENGTH_LONG).show()
}
