package com.allelio.app;

import android.content.Context;

import com.allelio.app.obd.Kind;
import com.allelio.app.obd.Pid;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

import unnamed.ar1;
import unnamed.ny0;

public final class FormatKt {

    // Converts a metric value into the units selected in the settings.
    public static final double convert(Kind kind, double d, Settings settings) {
        double value = d;
        Settings s = settings;
        switch (kind) {
            case SPEED, DIST -> {
                // Kilometres to miles: 100 km/h becomes 62.1371 mph.
                return s.getMiles() ? value * 0.621371 : value;
            }
            case TEMP -> {
                // Celsius to Fahrenheit: 90 °C gives 194 °F.
                return s.getFahrenheit() ? value * 9.0 / 5.0 + 32.0 : value;
            }
            default -> {
                // Other kinds have a single unit and pass through unchanged.
                return value;
            }
        }
    }

    public static final ny0 distance(Context context, double d, Settings settings) {
        String num = num(convert(Kind.DIST, d, settings), 1);
        String unit = context.getString(settings.getMiles() ? R.string.u_mi : R.string.u_km);
        String obj = unit;
        return new ny0(num, obj);
    }

    // Below one hour the result is m:ss, otherwise h:mm.
    public static final String duration(long seconds) {
        long value2 = seconds;
        Object[] args = new Object[2];

        long hours = value2 / 3600L;
        long minutes = (value2 % 3600) / 60L;

        // 3725 s gives hours 1 and minutes 2, printed "1:02". 125 s has zero hours, printed
        // "2:05".
        args[0] = Long.valueOf((hours == 0L ? minutes : hours));
        args[1] = Long.valueOf((hours == 0L ? value2 % 60L : minutes));
        return String.format("%d:%02d", Arrays.copyOf(args, 2));
    }

    public static final String durationUnit(Context context, long seconds) {
        Context ctx = context;
        // Uses the same 3600 s threshold as duration, so the label matches the m:ss or h:mm form.
        int i = seconds < 3600L ? R.string.u_min_sec : R.string.u_hour_min;
        return ctx.getString(i);
    }

    // Returns null when too little distance or no fuel was recorded.
    public static final ny0 economy(Context context, double d, double d2, Settings settings) {
        double v1 = d;
        double dist = d2;

        if (dist < 0.05 || v1 <= 0.0) {
            return null;
        } else if (settings.getKmPerL()) {
            // 150 km on 10 L gives "15.0" km/L.
            return new ny0(num(dist / v1, 1), context.getString(R.string.u_kmpl));
        } else {
            // 10 L over 150 km gives "6.7" L/100 km.
            return new ny0(num(v1 / dist * 100.0, 1), context.getString(R.string.u_l100));
        }
    }

    public static final ny0 formatValue(Context context, Pid pid, double raw, Settings settings) {
        double val = raw;
        Pid p = pid;
        Settings s = settings;

        // Conversion comes before the sign test, so the plus sign follows the displayed value, not
        // the raw one. Zero gets no sign.
        double v = convert(p.getKind(), val, s);
        int code = p.getCode();
        // Codes 6..9 are shown with an explicit plus sign for positive values.
        String text = (code == 6 || code == 7 || code == 8 || code == 9)
                ? (v > 0.0 ? "+" : "") + num(v, p.getDecimals())
                : num(v, p.getDecimals());
        return new ny0(text, unitOf(context, p.getKind(), s));
    }

    public static final String monitorName(Context context, String name) {
        Context ctx = context;
        String id = name;

        int res = switch (id) {
            case "misfire" -> R.string.mon_misfire;
            case "fuel" -> R.string.mon_fuel;
            case "components" -> R.string.mon_components;
            case "catalyst" -> R.string.mon_catalyst;
            case "heated_catalyst" -> R.string.mon_heated_catalyst;
            case "evap" -> R.string.mon_evap;
            case "secondary_air" -> R.string.mon_secondary_air;
            case "ac" -> R.string.mon_ac;
            case "o2" -> R.string.mon_o2;
            case "o2_heater" -> R.string.mon_o2_heater;
            case "pm_filter" -> R.string.mon_pm_filter;
            case "egr" -> R.string.mon_egr;
            case "exhaust_sensor" -> R.string.mon_exhaust_sensor;
            case "boost" -> R.string.mon_boost;
            case "nox" -> R.string.mon_nox;
            case "nmhc" -> R.string.mon_nmhc;
            // Unknown monitor names fall back to the components label.
            default -> R.string.mon_components;
        };
        return ctx.getString(res);
    }

    public static final String num(double d, int decimals) {
        double value = d;
        int dec = decimals;

        // Formats in the default locale with grouping on. In English, 1234.5 with 1 decimal prints
        // "1,234.5".
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        nf.setMinimumFractionDigits(dec);
        nf.setMaximumFractionDigits(dec);
        nf.setGroupingUsed(true);
        return nf.format(value);
    }

    public static final String protocolLabel(String protocol) {
        String code = protocol;
        switch (code) {
            case "1" -> {
                return "SAE J1850 PWM";
            }
            case "2" -> {
                return "SAE J1850 VPW";
            }
            case "3" -> {
                return "ISO 9141-2 (K-Line)";
            }
            case "4" -> {
                return "ISO 14230 KWP (K-Line, 5 baud)";
            }
            case "5" -> {
                return "ISO 14230 KWP (K-Line, fast)";
            }
            case "6" -> {
                return "CAN 11/500";
            }
            case "7" -> {
                return "CAN 29/500";
            }
            case "8" -> {
                return "CAN 11/250";
            }
            case "9" -> {
                return "CAN 29/250";
            }
            case "A" -> {
                return "SAE J1939";
            }
            // Any other protocol code is shown as "Auto".
            default -> {
                return "Auto";
            }
        }
    }

    public static final String unitOf(Context context, Kind kind, Settings settings) {
        Context ctx = context;
        Kind k = kind;
        Settings s = settings;

        int res;
        switch (k) {
            case SPEED -> res = s.getMiles() ? R.string.u_mph : R.string.u_kmh;
            case TEMP -> res = s.getFahrenheit() ? R.string.u_f : R.string.u_c;
            case RPM -> res = R.string.u_rpm;
            case PERCENT -> res = R.string.u_pct;
            case VOLT -> res = R.string.u_v;
            case DIST -> res = s.getMiles() ? R.string.u_mi : R.string.u_km;
            case KPA -> res = R.string.u_kpa;
            case DEG -> res = R.string.u_deg;
            case SEC -> res = R.string.u_s;
            case LPH -> res = R.string.u_lph;
            case GPS -> res = R.string.u_gps;
            default -> {
                ar1.a();
                return null;
            }
        }
        return ctx.getString(res);

    }
}
