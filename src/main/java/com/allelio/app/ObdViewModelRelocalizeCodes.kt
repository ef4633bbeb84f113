/*
 * Repeats the same DtcOnline.fetch call on the IO dispatcher, with the same arguments and
 * behaviour as fetchOnlineCodes.
 */
package com.allelio.app

import com.allelio.app.obd.DtcOnline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ObdViewModel.fetchRelocalizedCodes(codes: List<String>, brand: String, lang: String) =
    withContext(Dispatchers.IO) { DtcOnline.fetch(codes, brand, lang) }
