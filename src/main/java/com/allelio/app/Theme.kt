package com.allelio.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Order is significant: accentIndex selects by position, and index 0 is the fallback for
 * out-of-range values and for LocalAccent's default.
 */
val Accents = listOf(
    Accent(R.string.acc_cyan, Color(0xFF4FE0EA), Color(0xFF22A9C9), Color(0xFF1C7FC0), Color(0xFF36D1DC), Color(0xFF7FE6EE)),
    Accent(R.string.acc_blue, Color(0xFF9FB4FF), Color(0xFF5B7CF0), Color(0xFF3A53C9), Color(0xFF7F9BFF), Color(0xFFB3C3FF)),
    Accent(R.string.acc_amber, Color(0xFFFFC860), Color(0xFFF0A030), Color(0xFFD9790B), Color(0xFFF5B53A), Color(0xFFFFD78A)),
    Accent(R.string.acc_red, Color(0xFFFF9A9A), Color(0xFFE5484D), Color(0xFFB8282E), Color(0xFFFF6B6B), Color(0xFFFFA8A8)),
    Accent(R.string.acc_green, Color(0xFF8BF2C2), Color(0xFF3DDC97), Color(0xFF1C9A63), Color(0xFF3DDC97), Color(0xFF8BF2C2)),
    Accent(R.string.acc_white, Color(0xFFFFFFFF), Color(0xFFD0D8E4), Color(0xFF9AA6BA), Color(0xFFE8EEF8), Color(0xFFFFFFFF)),
)

/**
 * This is the same first accent that AppTheme falls back to.
 */
val LocalAccent = staticCompositionLocalOf { Accents[0] }

@Composable
fun AppTheme(accentIndex: Int, content: @Composable () -> Unit) {
    val accents = Accents
    // an index outside the list falls back to the first accent
    val accent = if (accentIndex >= 0 && accentIndex < accents.size) accents[accentIndex] else accents[0]
    // slots not taken from the accent or Pal keep darkColorScheme's defaults
    val colors = darkColorScheme(
        primary = accent.tint, onPrimary = Pal.OnAccent, secondary = accent.soft,
        background = Pal.Bg, onBackground = Pal.Text, surface = Pal.Surface, onSurface = Pal.Text,
        surfaceVariant = Pal.Surface3, onSurfaceVariant = Pal.Muted, surfaceTint = accent.tint,
        error = Pal.Danger, outline = Pal.LineStrong,
        surfaceContainer = Pal.Surface2, surfaceContainerHigh = Pal.Surface3, surfaceContainerHighest = Pal.Surface3,
    )
    // Children read the accent through LocalAccent, while colors and content go to MaterialTheme.
    CompositionLocalProvider(LocalAccent provides accent) {
        MaterialTheme(colorScheme = colors, content = content)
    }
}
