package com.allelio.app

import android.content.Context
import com.allelio.app.obd.Kind
import com.allelio.app.obd.Pid
import java.text.NumberFormat
import java.util.Locale

// Converts a metric value into the units selected in the settings.
fun convert(kind: Kind, value: Double, s: Settings): Double = when (kind) {
    // Kilometres to miles: 100 km/h becomes 62.1371 mph.
    Kind.SPEED, Kind.DIST -> if (s.miles) value * 0.621371 else value
    // Celsius to Fahrenheit: 90 °C gives 194 °F.
    Kind.TEMP -> if (s.fahrenheit) value * 9.0 / 5.0 + 32.0 else value
    // Other kinds have a single unit and pass through unchanged.
    else -> value
}

fun distance(context: Context, d: Double, settings: Settings): Pair<String, String> {
    val num = num(convert(Kind.DIST, d, settings), 1)
    val unit = context.getString(if (settings.miles) R.string.u_mi else R.string.u_km)
    return num to unit
}

// Below one hour the result is m:ss, otherwise h:mm.
fun duration(seconds: Long): String {
    val hours = seconds / 3600L
    val minutes = (seconds % 3600) / 60L
    // 3725 s gives hours 1 and minutes 2, printed "1:02". 125 s has zero hours, printed
    // "2:05".
    return "%d:%02d".format(if (hours == 0L) minutes else hours, if (hours == 0L) seconds % 60L else minutes)
}

fun durationUnit(context: Context, seconds: Long): String =
    // Uses the same 3600 s threshold as duration, so the label matches the m:ss or h:mm form.
    context.getString(if (seconds < 3600L) R.string.u_min_sec else R.string.u_hour_min)

// Returns null when too little distance or no fuel was recorded.
fun economy(context: Context, liters: Double, dist: Double, settings: Settings): Pair<String, String>? = when {
    dist < 0.05 || liters <= 0.0 -> null
    // 150 km on 10 L gives "15.0" km/L.
    settings.kmPerL -> num(dist / liters, 1) to context.getString(R.string.u_kmpl)
    // 10 L over 150 km gives "6.7" L/100 km.
    else -> num(liters / dist * 100.0, 1) to context.getString(R.string.u_l100)
}

fun formatValue(context: Context, p: Pid, raw: Double, s: Settings): Pair<String, String> {
    // Conversion comes before the sign test, so the plus sign follows the displayed value, not
    // the raw one. Zero gets no sign.
    val v = convert(p.kind, raw, s)
    // Codes 6..9 are shown with an explicit plus sign for positive values.
    val text = if (p.code in 6..9) (if (v > 0.0) "+" else "") + num(v, p.decimals)
    else num(v, p.decimals)
    return text to unitOf(context, p.kind, s)
}

fun monitorName(context: Context, id: String): String = context.getString(when (id) {
    "misfire" -> R.string.mon_misfire
    "fuel" -> R.string.mon_fuel
    "components" -> R.string.mon_components
    "catalyst" -> R.string.mon_catalyst
    "heated_catalyst" -> R.string.mon_heated_catalyst
    "evap" -> R.string.mon_evap
    "secondary_air" -> R.string.mon_secondary_air
    "ac" -> R.string.mon_ac
    "o2" -> R.string.mon_o2
    "o2_heater" -> R.string.mon_o2_heater
    "pm_filter" -> R.string.mon_pm_filter
    "egr" -> R.string.mon_egr
    "exhaust_sensor" -> R.string.mon_exhaust_sensor
    "boost" -> R.string.mon_boost
    "nox" -> R.string.mon_nox
    "nmhc" -> R.string.mon_nmhc
    // Unknown monitor names fall back to the components label.
    else -> R.string.mon_components
})

fun num(value: Double, dec: Int): String {
    // Formats in the default locale with grouping on. In English, 1234.5 with 1 decimal prints
    // "1,234.5".
    val nf = NumberFormat.getNumberInstance(Locale.getDefault())
    nf.minimumFractionDigits = dec
    nf.maximumFractionDigits = dec
    nf.isGroupingUsed = true
    return nf.format(value)
}

@JvmName("numOf")
fun Double.num(dec: Int): String = num(this, dec)

fun protocolLabel(code: String): String = when (code) {
    "1" -> "SAE J1850 PWM"
    "2" -> "SAE J1850 VPW"
    "3" -> "ISO 9141-2 (K-Line)"
    "4" -> "ISO 14230 KWP (K-Line, 5 baud)"
    "5" -> "ISO 14230 KWP (K-Line, fast)"
    "6" -> "CAN 11/500"
    "7" -> "CAN 29/500"
    "8" -> "CAN 11/250"
    "9" -> "CAN 29/250"
    "A" -> "SAE J1939"
    // Any other protocol code is shown as "Auto".
    else -> "Auto"
}

fun unitOf(context: Context, k: Kind, s: Settings): String = context.getString(when (k) {
    Kind.SPEED -> if (s.miles) R.string.u_mph else R.string.u_kmh
    Kind.TEMP -> if (s.fahrenheit) R.string.u_f else R.string.u_c
    Kind.RPM -> R.string.u_rpm
    Kind.PERCENT -> R.string.u_pct
    Kind.VOLT -> R.string.u_v
    Kind.DIST -> if (s.miles) R.string.u_mi else R.string.u_km
    Kind.KPA -> R.string.u_kpa
    Kind.DEG -> R.string.u_deg
    Kind.SEC -> R.string.u_s
    Kind.LPH -> R.string.u_lph
    Kind.GPS -> R.string.u_gps
})
