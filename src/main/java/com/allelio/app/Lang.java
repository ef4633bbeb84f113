/*
 * Holds the language code the UI renders in as process-wide mutable static state, starting at
 * "en".
 */
package com.allelio.app;

public final class Lang {
    public static String code;
    public static final Lang INSTANCE;

    private Lang() {

    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        Lang.code = code;
    }

    static {
        INSTANCE = new Lang();
        code = "en";
    }
}
