/*
 * Writes an AppData snapshot through Storage.save on the IO dispatcher, off the caller's thread.
 */
package com.allelio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ObdViewModel.saveSnapshot(snapshot: AppData) =
    withContext(Dispatchers.IO) { Storage.save(ctx, snapshot) }
