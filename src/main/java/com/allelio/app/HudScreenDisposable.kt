package com.allelio.app

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

// Lets the screen turn off again once the HUD leaves composition.
class HudScreenDisposable(private val view: View)
    : DisposableEffectResult { override fun dispose() { view.keepScreenOn = false } }
