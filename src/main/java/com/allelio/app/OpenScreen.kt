package com.allelio.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Process-wide request string, null until set.
 */
object OpenScreen {
    var request: String? by mutableStateOf(null)
}
