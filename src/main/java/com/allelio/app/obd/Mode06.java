/*
 * Turns raw test responses into records and display text. parse splits a byte array that starts
 * with 70 into 9-byte TestResult records. format scales a raw value by its unit id's factor and
 * offset and adds the unit text. label sorts an id into a named group with index numbers, and
 * misfires gathers the values of tests 12 and 11 per cylinder from parsed results. All methods are
 * static and share no mutable state, so they can be called in any order.
 */
package com.allelio.app.obd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;

public final class Mode06 {
    public static final Mode06 INSTANCE = new Mode06();

    private Mode06() {
    }

    /**
     * The result is rawValue * scale + offset, with the scaling looked up by unitId; for example,
     * unit id 22 with raw 650 gives 650 * 0.1 - 40 = 25.0 °C.
     */
    public static String format(int unitId, int rawValue) {
        Triple<Double, Double, String> scaling = scaling(unitId);
        double scale = scaling.getFirst();
        double offset = scaling.getSecond();
        String unit = scaling.getThird();
        double value = (rawValue * scale) + offset;
        // The number of decimals follows the size of the scale: 1 or more gives 0, down to 0.1
        // gives 1, down to 0.01 gives 2, and anything smaller gives 3. For unit 7, raw 3000 times
        // 0.25 gives 750.0 with one decimal, so the text is "750.0 rpm".
        int decimals = scale >= 1.0d ? 0 : scale >= 0.1d ? 1 : scale >= 0.01d ? 2 : 3;
        // The default locale is used, so the decimal separator may be a comma, as in "25,0 °C";
        // code that parses this text back must not assume a dot.
        String number = String.format(Locale.getDefault(), "%." + decimals + 'f', value);
        // Unitless scalings, such as ids 1 to 6 and the default, return the bare number with no
        // trailing space.
        if (unit.length() == 0) {
            return number;
        }
        return number + ' ' + unit;
    }

    /**
     * Maps a monitor id to a group name and its numbers; ids matching no group give "other" with an
     * empty array.
     */
    public static Pair<String, int[]> label(int mid) {
        // Ids 1 to 16 split into two 1-based numbers, four per group: the first steps up every
        // four ids and the second cycles 1 to 4. Id 6 gives 5 / 4 + 1 = 2 and 5 % 4 + 1 = 2, so
        // [2, 2], and id 16 gives [4, 4].
        if (1 <= mid && mid < 17) {
            return new Pair<>("o2", new int[]{((mid - 1) / 4) + 1, ((mid - 1) % 4) + 1});
        }
        // Four consecutive ids map to one 1-based index by subtracting one less than the first id,
        // so 33 gives 1 and 36 gives 4; the same pattern repeats in the groups below.
        if (mid == 33 || mid == 34 || mid == 35 || mid == 36) {
            return new Pair<>("cat", new int[]{mid - 32});
        }
        if (mid == 49 || mid == 50 || mid == 51 || mid == 52) {
            return new Pair<>("egr", new int[]{mid - 48});
        }
        if (mid == 53 || mid == 54 || mid == 55 || mid == 56) {
            return new Pair<>("vvt", new int[]{mid - 52});
        }
        // Ids 57 to 61 carry no index numbers.
        if (57 <= mid && mid < 62) {
            return new Pair<>("evap", new int[0]);
        }
        if (65 <= mid && mid < 81) {
            // This uses the same two-number layout as ids 1 to 16 but counts from 65, so 65 gives
            // [1, 1] and 70 gives [2, 2].
            return new Pair<>("o2_heater", new int[]{((mid - 65) / 4) + 1, ((mid - 65) % 4) + 1});
        }
        if (mid == 97 || mid == 98 || mid == 99 || mid == 100) {
            return new Pair<>("cat_heat", new int[]{mid - 96});
        }
        if (mid == 113 || mid == 114 || mid == 115 || mid == 116) {
            return new Pair<>("air", new int[]{mid - 112});
        }
        if (mid == 129 || mid == 130 || mid == 131 || mid == 132) {
            return new Pair<>("fuel", new int[]{mid - 128});
        }
        if (mid == 133 || mid == 134) {
            return new Pair<>("boost", new int[]{mid - 132});
        }
        if (mid == 144 || mid == 145 || mid == 152 || mid == 153) {
            // The four ids form two pairs: 144 and 152 give 1, and 145 and 153 give 2.
            return new Pair<>("nox", new int[]{mid == 144 || mid == 152 ? 1 : 2});
        }
        if (mid == 161) {
            return new Pair<>("misfire_all", new int[0]);
        }
        // Ids 162 to 173 give index 1 to 12.
        if (162 <= mid && mid < 174) {
            return new Pair<>("cyl", new int[]{mid - 161});
        }
        // Ids 176 and 177 give 1 and 2. Any id not caught above, including 0, negatives, 17 to 32
        // and 62 to 64, ends here as "other".
        return (mid == 176 || mid == 177) ? new Pair<>("pm", new int[]{mid - 175}) : new Pair<>("other", new int[0]);
    }

    /**
     * Builds per-cylinder pairs from the values of tests 12 and 11. The pairs come back in
     * ascending cylinder order because the map is a TreeMap, and results whose cylinder is 0 or
     * less are ignored.
     */
    public static Map<Integer, Pair<Integer, Integer>> misfires(List<TestResult> results) {
        Integer zero = 0;
        TreeMap<Integer, Pair<Integer, Integer>> byCylinder = new TreeMap<>();
        Iterator<TestResult> it = results.iterator();
        while (it.hasNext()) {
            TestResult r = it.next();
            if (r.getCylinder() > 0) {
                Pair<Integer, Integer> pair = byCylinder.get(r.getCylinder());
                if (pair == null) {
                    // A cylinder seen for the first time starts at (0, 0), so a missing test reads
                    // as 0 and not as null.
                    pair = new Pair<>(zero, zero);
                }
                int tid = r.getTid();
                // test 12 fills the first value, test 11 the second
                if (tid != 11) {
                    if (tid == 12) {
                        // A later result with the same cylinder and test id overwrites the earlier
                        // value.
                        pair = new Pair<>(r.getValue(), pair.getSecond());
                    }
                } else {
                    pair = new Pair<>(pair.getFirst(), r.getValue());
                }
                // The entry is stored even for other test ids, so such a cylinder still appears
                // with (0, 0) or whatever it already held.
                byCylinder.put(r.getCylinder(), pair);
            }
        }
        return byCylinder;
    }

    /**
     * Returns an empty list when the input is empty or does not start with 70; otherwise records
     * are read from index 1 onward.
     */
    public static List<TestResult> parse(int[] bytes) {
        if (bytes.length == 0 || bytes[0] != 70) {
            return CollectionsKt.emptyList();
        }
        List<TestResult> units = new ArrayList<>();
        int offset = 1;
        // each record is 9 bytes: id, test id, unit id, then value, min and max as 16-bit big endian
        while (offset + 9 <= bytes.length) {
            int mid = bytes[offset];
            // Records whose id is a multiple of 32 (0, 32, 64 and so on) are skipped, but the
            // offset still moves past them so later records stay aligned.
            if (mid % 32 != 0) {
                int tid = bytes[offset + 1];
                int unitId = bytes[offset + 2];
                // Each element is expected to be in 0 to 255, which makes the combined value 0 to
                // 65535. For example, bytes 2 and 138 give 2 << 8 | 138 = 512 | 138 = 650.
                int value = (bytes[offset + 3] << 8) | bytes[offset + 4];
                int min = (bytes[offset + 5] << 8) | bytes[offset + 6];
                int max = (bytes[offset + 7] << 8) | bytes[offset + 8];
                units.add(new TestResult(mid, tid, unitId, value, min, max));
            }
            offset += 9;
        }
        return units;
    }

    /**
     * Returns the scale, offset and unit text for a unit id. Several ids from 129 up share the
     * entry of the id 128 below them, such as 130 with 2 and 156 with 28. Any unlisted id falls
     * back to scale 1, offset 0 and no unit, so its raw value prints as a plain integer.
     */
    private static Triple<Double, Double, String> scaling(int unitId) {
        switch (unitId) {
            case 1:
            case 129:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "");
            case 2:
            case 130:
                return new Triple<>(Double.valueOf(0.1d), Double.valueOf(0.0d), "");
            case 3:
            case 131:
                return new Triple<>(Double.valueOf(0.01d), Double.valueOf(0.0d), "");
            case 4:
            case 132:
                return new Triple<>(Double.valueOf(0.001d), Double.valueOf(0.0d), "");
            case 5:
            case 133:
                return new Triple<>(Double.valueOf(3.05E-5d), Double.valueOf(0.0d), "");
            case 6:
            case 134:
                return new Triple<>(Double.valueOf(0.000305d), Double.valueOf(0.0d), "");
            case 7:
            case 135:
                return new Triple<>(Double.valueOf(0.25d), Double.valueOf(0.0d), "rpm");
            case 8:
            case 136:
                return new Triple<>(Double.valueOf(0.01d), Double.valueOf(0.0d), "km/h");
            case 9:
            case 137:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "km/h");
            case 10:
            case 138:
                return new Triple<>(Double.valueOf(0.122d), Double.valueOf(0.0d), "mV");
            case 11:
            case 139:
                return new Triple<>(Double.valueOf(0.001d), Double.valueOf(0.0d), "V");
            case 12:
            case 140:
                return new Triple<>(Double.valueOf(0.01d), Double.valueOf(0.0d), "V");
            case 13:
            case 141:
                return new Triple<>(Double.valueOf(0.00390625d), Double.valueOf(0.0d), "mA");
            case 14:
            case 142:
                return new Triple<>(Double.valueOf(0.001d), Double.valueOf(0.0d), "A");
            case 15:
                return new Triple<>(Double.valueOf(0.01d), Double.valueOf(0.0d), "A");
            case 16:
            case 144:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "ms");
            case 17:
                return new Triple<>(Double.valueOf(100.0d), Double.valueOf(0.0d), "ms");
            case 18:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "s");
            case 19:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "mΩ");
            case 20:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "Ω");
            case 21:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "kΩ");
            case 22:
                return new Triple<>(Double.valueOf(0.1d), Double.valueOf(-40.0d), "°C");
            case 23:
            case 252:
                return new Triple<>(Double.valueOf(0.01d), Double.valueOf(0.0d), "kPa");
            case 24:
                return new Triple<>(Double.valueOf(0.0117d), Double.valueOf(0.0d), "kPa");
            case 25:
                return new Triple<>(Double.valueOf(0.079d), Double.valueOf(0.0d), "kPa");
            case 26:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "kPa");
            case 27:
                return new Triple<>(Double.valueOf(10.0d), Double.valueOf(0.0d), "kPa");
            case 28:
            case 156:
                return new Triple<>(Double.valueOf(0.01d), Double.valueOf(0.0d), "°");
            case 29:
            case 157:
                return new Triple<>(Double.valueOf(0.5d), Double.valueOf(0.0d), "°");
            case 30:
                return new Triple<>(Double.valueOf(3.05E-5d), Double.valueOf(0.0d), "λ");
            case 31:
                return new Triple<>(Double.valueOf(0.05d), Double.valueOf(0.0d), "A/F");
            case 32:
                return new Triple<>(Double.valueOf(0.0039062d), Double.valueOf(0.0d), "");
            case 33:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "mHz");
            case 34:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "Hz");
            case 35:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "kHz");
            case 36:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "");
            case 37:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "km");
            case 39:
                return new Triple<>(Double.valueOf(0.01d), Double.valueOf(0.0d), "g/s");
            case 47:
            case 175:
                return new Triple<>(Double.valueOf(0.01d), Double.valueOf(0.0d), "%");
            case 48:
            case 176:
                return new Triple<>(Double.valueOf(0.001526d), Double.valueOf(0.0d), "%");
            case 49:
                return new Triple<>(Double.valueOf(0.001d), Double.valueOf(0.0d), "L");
            case 52:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "min");
            case 53:
                return new Triple<>(Double.valueOf(10.0d), Double.valueOf(0.0d), "ms");
            case 57:
                // Unit 57 centres raw values on 32768: raw 32768 gives 327.68 - 327.68 = 0.00 %,
                // and raw 0 gives -327.68 %.
                return new Triple<>(Double.valueOf(0.01d), Double.valueOf(-327.68d), "%");
            case 64:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "ppm");
            case 150:
                return new Triple<>(Double.valueOf(0.1d), Double.valueOf(0.0d), "°C");
            case 173:
                return new Triple<>(Double.valueOf(0.01d), Double.valueOf(0.0d), "mg");
            case 174:
                return new Triple<>(Double.valueOf(0.1d), Double.valueOf(0.0d), "mg");
            case 253:
                return new Triple<>(Double.valueOf(0.001d), Double.valueOf(0.0d), "kPa");
            case 254:
                return new Triple<>(Double.valueOf(0.25d), Double.valueOf(0.0d), "Pa");
            default:
                return new Triple<>(Double.valueOf(1.0d), Double.valueOf(0.0d), "");
        }
    }
}
