/*
 * Encodes the recorded text as UTF-8 and saves it to Downloads as a text/csv file through
 * Exporter, on the IO dispatcher.
 */
package com.allelio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ObdViewModel.saveRecording(name: String, text: String) =
    withContext(Dispatchers.IO) {
        Exporter.saveToDownloads(ctx, name, "text/csv", text.toByteArray(Charsets.UTF_8))
    }
