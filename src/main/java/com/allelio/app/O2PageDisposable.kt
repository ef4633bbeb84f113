/*
 * Compose disposal result that clears the view model's screen PID list whenever the effect is
 * disposed.
 */
package com.allelio.app

import androidx.compose.runtime.DisposableEffectResult

class O2PageDisposable(private val vm: ObdViewModel) : DisposableEffectResult {
    override fun dispose() { vm.setScreenPids(emptyList()) }
}
