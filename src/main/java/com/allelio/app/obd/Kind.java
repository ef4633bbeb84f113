/*
 * An enum of eleven value kinds, from RPM to LPH, with a cached EnumEntries list of its constants
 * returned by getEntries.
 */
package com.allelio.app.obd;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Kind {
    RPM,
    SPEED,
    TEMP,
    PERCENT,
    VOLT,
    GPS,
    KPA,
    DEG,
    SEC,
    DIST,
    LPH;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
