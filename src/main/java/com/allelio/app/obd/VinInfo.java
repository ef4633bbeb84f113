package com.allelio.app.obd;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.StringBuilders;
import unnamed.ad0;
import unnamed.fo0;
import unnamed.mk;
import unnamed.nh1;
import unnamed.ny0;

/** Decodes a VIN into a manufacturer and a coarse model name. */
public final class VinInfo {

    public static final VinInfo INSTANCE = new VinInfo();

    private VinInfo() {
    }

    /** WMI prefixes; longest prefixes are matched first. */
    private static final List<ny0> makes = mk.Q0(ad0.h0(new ny0[]{
            new ny0("WDB", "Mercedes-Benz"), new ny0("WDD", "Mercedes-Benz"),
            new ny0("WDC", "Mercedes-Benz"), new ny0("WDF", "Mercedes-Benz"),
            new ny0("W1K", "Mercedes-Benz"), new ny0("W1N", "Mercedes-Benz"),
            new ny0("W1V", "Mercedes-Benz"), new ny0("W1W", "Mercedes-Benz"),
            new ny0("VSA", "Mercedes-Benz"), new ny0("4JG", "Mercedes-Benz"),
            new ny0("WBA", "BMW"), new ny0("WBS", "BMW"), new ny0("WBY", "BMW"),
            new ny0("4US", "BMW"), new ny0("5UX", "BMW"),
            new ny0("WVW", "Volkswagen"), new ny0("WV1", "Volkswagen"), new ny0("WV2", "Volkswagen"),
            new ny0("WVG", "Volkswagen"), new ny0("3VW", "Volkswagen"), new ny0("9BW", "Volkswagen"),
            new ny0("WAU", "Audi"), new ny0("WA1", "Audi"), new ny0("TRU", "Audi"),
            new ny0("TMB", "\u0160koda"), new ny0("VSS", "SEAT"),
            new ny0("W0L", "Opel"), new ny0("W0V", "Opel"),
            new ny0("VF1", "Renault"), new ny0("VF3", "Peugeot"), new ny0("VF7", "Citro\u00ebn"),
            new ny0("UU1", "Dacia"),
            new ny0("ZFA", "Fiat"), new ny0("ZAR", "Alfa Romeo"),
            new ny0("YV1", "Volvo"), new ny0("SAL", "Land Rover"), new ny0("SAJ", "Jaguar"),
            new ny0("XTA", "Lada"),
            new ny0("KMH", "Hyundai"), new ny0("TMA", "Hyundai"), new ny0("5NP", "Hyundai"),
            new ny0("KNA", "Kia"), new ny0("KND", "Kia"), new ny0("U5Y", "Kia"),
            new ny0("JT", "Toyota"), new ny0("SB1", "Toyota"), new ny0("VNK", "Toyota"),
            new ny0("4T", "Toyota"), new ny0("5T", "Toyota"),
            new ny0("JH", "Honda"), new ny0("1HG", "Honda"), new ny0("SHH", "Honda"),
            new ny0("JN", "Nissan"), new ny0("SJN", "Nissan"), new ny0("VSK", "Nissan"),
            new ny0("JM", "Mazda"), new ny0("JA", "Mitsubishi"), new ny0("JS", "Suzuki"),
            new ny0("JF", "Subaru"),
            new ny0("WF0", "Ford"), new ny0("1F", "Ford"), new ny0("2F", "Ford"), new ny0("3F", "Ford"),
            new ny0("1G", "Chevrolet"), new ny0("KL", "Chevrolet")
    }), new Comparator() {
        // Compares the second entry's prefix length with the first's, reversing natural order, so
        // three-letter prefixes like "WDB" sort ahead of two-letter ones like "JT".
        @Override
        public final int compare(Object obj, Object obj2) {
            return Integer.valueOf(((String) ((ny0) obj2).e).length())
                    .compareTo(((String) ((ny0) obj).e).length());
        }
    });

    /** Mercedes model code is VIN positions 4-6 (1-based). */
    private static final Map<String, String> mercedes = fo0.V(new ny0[]{
            new ny0("639", "Vito / Viano (W639)"),
            new ny0("447", "Vito / V-Class (W447)"),
            new ny0("906", "Sprinter (W906)"),
            new ny0("907", "Sprinter (W907)"),
            new ny0("910", "Sprinter (W910)"),
            new ny0("203", "C-Class (W203)"),
            new ny0("204", "C-Class (W204)"),
            new ny0("205", "C-Class (W205)"),
            new ny0("211", "E-Class (W211)"),
            new ny0("212", "E-Class (W212)"),
            new ny0("213", "E-Class (W213)"),
            new ny0("221", "S-Class (W221)"),
            new ny0("222", "S-Class (W222)"),
            new ny0("164", "ML (W164)"),
            new ny0("166", "ML / GLE (W166)"),
            new ny0("169", "A-Class (W169)"),
            new ny0("245", "B-Class (W245)"),
            new ny0("251", "R-Class (W251)"),
            new ny0("204X", "GLK (X204)"),
            new ny0("463", "G-Class (W463)")
    });

    /**
     * Returns the make of the first entry accepted by the check below, or null when the VIN is
     * null, shorter than three characters, or accepted by no entry.
     */
    public final String make(String vin) {
        if (vin == null || vin.length() < 3) return null;
        // Locale.ROOT keeps upper-casing independent of the device language, so a lower-case VIN
        // such as "wdb..." can still match the upper-case prefixes.
        String uppercase = vin.toUpperCase(Locale.ROOT);
        uppercase.getClass();
        ny0 obj = null;
        for (Iterator it = makes.iterator(); it.hasNext(); ) {
            ny0 value = (ny0) it.next();
            // The first accepted entry wins; because longer prefixes come first, every
            // three-letter entry is tried before any two-letter one.
            if (nh1.z(uppercase, (String) value.e, false)) {
                obj = value;
                break;
            }
        }
        if (obj != null) {
            return (String) obj.f;
        }
        return null;
    }

    /**
     * Adds the Mercedes model for a known code, e.g. "WDD204..." gives "Mercedes-Benz C-Class
     * (W204)"; otherwise returns just the make, or null when make() does.
     */
    public final String name(String vin) {
        String brand = make(vin);
        // A non-null make implies vin is non-null and has at least three characters.
        if (brand == null) return null;
        // The length check keeps substring(3, 6) in range; the code is read from vin as given, not
        // upper-cased.
        if (brand.equals("Mercedes-Benz") && vin.length() >= 6) {
            String model = (String) mercedes.get(vin.substring(3, 6));
            if (model != null) {
                return StringBuilders.concat(brand, " ", model);
            }
        }
        return brand;
    }
}
