package com.allelio.app;

import unnamed.us;

/**
 * Immutable set of one int name and five long shades. Every field is final and is set only through
 * the constructor.
 */
public final class Accent {
    public static final int $stable = 0;

    private final int name;

    private final long light;

    private final long mid;

    private final long dark;

    private final long tint;

    private final long soft;

    private Accent(int name, long light, long mid, long dark, long tint, long soft) {
        this.name = name;
        this.light = light;
        this.mid = mid;
        this.dark = dark;
        this.tint = tint;
        this.soft = soft;
    }

    public final long getDark_0d7_KjU() {
        return this.dark;
    }

    public final long getLight_0d7_KjU() {
        return this.light;
    }

    public final long getMid_0d7_KjU() {
        return this.mid;
    }

    public final int getName() {
        return this.name;
    }

    public final long getSoft_0d7_KjU() {
        return this.soft;
    }

    public final long getTint_0d7_KjU() {
        return this.tint;
    }

    // Public entry point; the marker only distinguishes it from the private constructor.
    public Accent(int name, long light, long mid, long dark, long tint, long soft, us marker) {
        this(name, light, mid, dark, tint, soft);
    }
}
