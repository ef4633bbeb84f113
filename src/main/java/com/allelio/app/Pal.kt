package com.allelio.app

import androidx.compose.ui.graphics.Color

/**
 * Fixed colour palette shared as one object. Each colour is a Color built from an ARGB value, so
 * callers pass it on unchanged.
 */
object Pal {
    /**
     * These ARGB literals are above Int.MAX_VALUE, so they need the Long overload. Line and
     * LineStrong fit in an Int and use the Int overload instead.
     */
    val Bg = Color(0xFF0A0F1A)
    val BgTop = Color(0xFF15233D)
    val Surface = Color(0xFF101828)
    val Surface2 = Color(0xFF152038)
    val Surface3 = Color(0xFF17223A)
    val Field = Color(0xFF0E1626)
    /**
     * The Int overload only works while the literal stays below 2147483648. A larger value becomes
     * a Long literal and takes the Long overload.
     */
    val Line = Color(0x24A0B4D2)
    val LineStrong = Color(0x38A0B4D2)
    val Text = Color(0xFFE8EEF8)
    val Muted = Color(0xFF9DAECB)
    val Faint = Color(0xFF8EA0BD)
    val Dim = Color(0xFF5E6F8C)
    val Warn = Color(0xFFF5A524)
    val WarnText = Color(0xFFF5C46B)
    val Danger = Color(0xFFFF6B6B)
    val DangerText = Color(0xFFFF8A8A)
    val Ok = Color(0xFF3DDC97)
    val OkText = Color(0xFF6BE8B2)
    val OnAccent = Color(0xFF04121F)

    // Most screens read the colours under lowerCamel names; these give the same values.
    @get:JvmName("surface") val surface get() = Surface
    @get:JvmName("surface3") val surface3 get() = Surface3
    @get:JvmName("line") val line get() = Line
    @get:JvmName("lineStrong") val lineStrong get() = LineStrong
    @get:JvmName("text") val text get() = Text
    @get:JvmName("muted") val muted get() = Muted
    @get:JvmName("faint") val faint get() = Faint
    @get:JvmName("dim") val dim get() = Dim
    @get:JvmName("warn") val warn get() = Warn
    @get:JvmName("warnText") val warnText get() = WarnText
    @get:JvmName("danger") val danger get() = Danger
    @get:JvmName("dangerText") val dangerText get() = DangerText
    @get:JvmName("ok") val ok get() = Ok
    @get:JvmName("okText") val okText get() = OkText
}
