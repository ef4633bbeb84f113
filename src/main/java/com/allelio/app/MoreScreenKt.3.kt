package com.allelio.app

import androidx.compose.runtime.Composable
import unnamed.vb1

/** Summary line for the Units entry row. */
@Composable
private fun unitsSummary(model: ObdViewModel): String {
    val settings = model.settings
    // Always three parts in fixed order: distance, temperature, then fuel economy, joined by
    // middle dots.
    return listOf(
        vb1.q(if (settings.miles) R.string.u_mi else R.string.u_km),
        vb1.q(if (settings.fahrenheit) R.string.u_f else R.string.u_c),
        vb1.q(if (settings.kmPerL) R.string.u_kmpl else R.string.u_l100)
    ).joinToString(" · ")
}
