package com.allelio.app

import androidx.compose.runtime.DisposableEffectResult

// Switches acceleration readings off when the page leaves composition.
class PerfPageDisposable(private val vm: ObdViewModel) : DisposableEffectResult {
    /**
     * Compose also calls this before re-running the effect when its keys change.
     */
    override fun dispose() { vm.setAccelOn(false) }
}
