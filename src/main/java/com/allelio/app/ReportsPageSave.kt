/*
 * Builds a report off the main thread, clears the caller's busy flag, then shows a toast if saving
 * failed or the saved file could not be opened.
 */
package com.allelio.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveReportsPageReport(context: Context, vm: ObdViewModel, making: MutableState<Boolean>) {
    val file = withContext(Dispatchers.IO) { Exporter.report(context, vm) }
    // Reset on every path, success or failure, so the busy state never stays set.
    making.value = false
    if (file == null) {
        Toast.makeText(context, R.string.save_failed, Toast.LENGTH_LONG).show()
    } else if (!Exporter.open(context, file)) {
        // Reached only when the file was saved but could not be opened.
        Toast.makeText(context, R.string.report_saved, Toast.LENGTH_LONG).show()
    }
}
