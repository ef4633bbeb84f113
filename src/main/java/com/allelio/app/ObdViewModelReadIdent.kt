/*
 * Runs CarIdent.online for an identification string on the IO dispatcher and returns its result.
 */
package com.allelio.app

import com.allelio.app.obd.CarIdent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ObdViewModel.onlineIdent(ident: String) =
    withContext(Dispatchers.IO) { CarIdent.online(ident) }
