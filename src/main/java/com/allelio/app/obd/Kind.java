package com.allelio.app.obd;

import unnamed.EnumEntries;
import unnamed.JsonFactory;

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

    /**
     * Entries keep declaration order, so reordering the constants reorders getEntries.
     */
    private static final EnumEntries $ENTRIES = JsonFactory.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
