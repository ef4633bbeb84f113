/*
 * Maps a vehicle identification number to a manufacturer name and, for Mercedes-Benz, to a model
 * family as well. make scans the prefix table, which is sorted once when the class loads, and
 * returns the first match. name builds on make and looks up a model only when make yields
 * Mercedes-Benz. Neither method keeps any state between calls.
 */
package com.allelio.app.obd;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/** Decodes a VIN into a manufacturer and a coarse model name. */
public final class VinInfo {

    /**
     * The methods are static, so callers do not need this instance to use them.
     */
    public static final VinInfo INSTANCE = new VinInfo();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private VinInfo() {
    }

    /** WMI prefixes; longest prefixes are matched first. */
    private static final List<Pair<String, String>> makes = CollectionsKt.sortedWith(ArraysKt.asList(new Pair[]{
            new Pair("WDB", "Mercedes-Benz"), new Pair("WDD", "Mercedes-Benz"),
            new Pair("WDC", "Mercedes-Benz"), new Pair("WDF", "Mercedes-Benz"),
            new Pair("W1K", "Mercedes-Benz"), new Pair("W1N", "Mercedes-Benz"),
            new Pair("W1V", "Mercedes-Benz"), new Pair("W1W", "Mercedes-Benz"),
            new Pair("VSA", "Mercedes-Benz"), new Pair("4JG", "Mercedes-Benz"),
            new Pair("WBA", "BMW"), new Pair("WBS", "BMW"), new Pair("WBY", "BMW"),
            new Pair("4US", "BMW"), new Pair("5UX", "BMW"),
            new Pair("WVW", "Volkswagen"), new Pair("WV1", "Volkswagen"), new Pair("WV2", "Volkswagen"),
            new Pair("WVG", "Volkswagen"), new Pair("3VW", "Volkswagen"), new Pair("9BW", "Volkswagen"),
            new Pair("WAU", "Audi"), new Pair("WA1", "Audi"), new Pair("TRU", "Audi"),
            new Pair("TMB", "\u0160koda"), new Pair("VSS", "SEAT"),
            new Pair("W0L", "Opel"), new Pair("W0V", "Opel"),
            new Pair("VF1", "Renault"), new Pair("VF3", "Peugeot"), new Pair("VF7", "Citro\u00ebn"),
            new Pair("UU1", "Dacia"),
            new Pair("ZFA", "Fiat"), new Pair("ZAR", "Alfa Romeo"),
            new Pair("YV1", "Volvo"), new Pair("SAL", "Land Rover"), new Pair("SAJ", "Jaguar"),
            new Pair("XTA", "Lada"),
            new Pair("KMH", "Hyundai"), new Pair("TMA", "Hyundai"), new Pair("5NP", "Hyundai"),
            new Pair("KNA", "Kia"), new Pair("KND", "Kia"), new Pair("U5Y", "Kia"),
            new Pair("JT", "Toyota"), new Pair("SB1", "Toyota"), new Pair("VNK", "Toyota"),
            new Pair("4T", "Toyota"), new Pair("5T", "Toyota"),
            new Pair("JH", "Honda"), new Pair("1HG", "Honda"), new Pair("SHH", "Honda"),
            new Pair("JN", "Nissan"), new Pair("SJN", "Nissan"), new Pair("VSK", "Nissan"),
            new Pair("JM", "Mazda"), new Pair("JA", "Mitsubishi"), new Pair("JS", "Suzuki"),
            new Pair("JF", "Subaru"),
            new Pair("WF0", "Ford"), new Pair("1F", "Ford"), new Pair("2F", "Ford"), new Pair("3F", "Ford"),
            new Pair("1G", "Chevrolet"), new Pair("KL", "Chevrolet")
    }), new Comparator() {
        // Sorts by prefix length, longest first, so a three-character prefix is checked before a
        // two-character one. Kotlin's sortedWith is stable, so prefixes of equal length keep their
        // order from the array.
        @Override
        public final int compare(Object a, Object b) {
            // b is compared against a, which reverses the natural order. For a = "WDB" and b =
            // "JT" this gives 2 compared with 3, a negative result, so "WDB" sorts first.
            return Integer.valueOf(((String) ((Pair) b).getFirst()).length())
                    .compareTo(((String) ((Pair) a).getFirst()).length());
        }
    });

    /** Mercedes model code is VIN positions 4-6 (1-based). */
    private static final Map<String, String> mercedes = MapsKt.mapOf(new Pair[]{
            new Pair("639", "Vito / Viano (W639)"),
            new Pair("447", "Vito / V-Class (W447)"),
            new Pair("906", "Sprinter (W906)"),
            new Pair("907", "Sprinter (W907)"),
            new Pair("910", "Sprinter (W910)"),
            new Pair("203", "C-Class (W203)"),
            new Pair("204", "C-Class (W204)"),
            new Pair("205", "C-Class (W205)"),
            new Pair("211", "E-Class (W211)"),
            new Pair("212", "E-Class (W212)"),
            new Pair("213", "E-Class (W213)"),
            new Pair("221", "S-Class (W221)"),
            new Pair("222", "S-Class (W222)"),
            new Pair("164", "ML (W164)"),
            new Pair("166", "ML / GLE (W166)"),
            new Pair("169", "A-Class (W169)"),
            new Pair("245", "B-Class (W245)"),
            new Pair("251", "R-Class (W251)"),
            new Pair("204X", "GLK (X204)"),
            new Pair("463", "G-Class (W463)")
    });

    public static String make(String vin) {
        // Three characters are needed because that is the longest prefix in the table. A shorter
        // or null input returns null without scanning.
        if (vin == null || vin.length() < 3) return null;
        // The input is uppercased with Locale.ROOT so that a lowercase VIN still matches the
        // uppercase prefixes, which are then compared case-sensitively.
        String uppercase = vin.toUpperCase(Locale.ROOT);
        Pair<String, String> found = null;
        for (Iterator<Pair<String, String>> it = makes.iterator(); it.hasNext(); ) {
            Pair<String, String> entry = it.next();
            if (StringsKt.startsWith(uppercase, entry.getFirst(), false)) {
                found = entry;
                // Stopping at the first match applies the longest-prefix-first order set by the
                // sort.
                break;
            }
        }
        if (found != null) {
            return found.getSecond();
        }
        // Reached when no prefix matches. For example, "ABC123" returns null.
        return null;
    }

    public static String name(String vin) {
        String brand = make(vin);
        // A null from make means null input, input shorter than three characters, or an unknown
        // prefix. In each case no name is built.
        if (brand == null) return null;
        // make only guarantees three characters, but substring(3, 6) needs at least six. A shorter
        // Mercedes VIN falls through to the brand alone.
        if (brand.equals("Mercedes-Benz") && vin.length() >= 6) {
            // Characters at indices 3 to 5 are the model code. For example, "WDD2040..." yields
            // "204", and the method returns "Mercedes-Benz C-Class (W204)".
            String model = mercedes.get(vin.substring(3, 6));
            if (model != null) {
                return brand + " " + model;
            }
        }
        // Returned for a brand other than Mercedes-Benz or for a model code that is not in the
        // table.
        return brand;
    }
}
