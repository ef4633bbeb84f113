package com.allelio.app

import androidx.compose.ui.graphics.Color

/**
 * Immutable set of one int name and five colour shades. Every property is a val and is set only
 * through the constructor.
 */
class Accent(
    val name: Int,
    val light: Color,
    val mid: Color,
    val dark: Color,
    val tint: Color,
    val soft: Color,
)
