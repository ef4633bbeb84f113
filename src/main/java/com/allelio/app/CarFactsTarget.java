package com.allelio.app;

/**
 * Process-wide holder of make, model and year. The state is static, so every caller shares it.
 * Strings start empty and year starts at 0.
 */
public final class CarFactsTarget {
    public static final int $stable = 0;

    private static String make;
    public static final CarFactsTarget INSTANCE;
    private static int year;
    private static String model;

    private CarFactsTarget() {

    }

    public final String getMake() {
        return make;
    }

    public final String getModel() {
        return model;
    }

    public final int getYear() {
        return year;
    }

    public final void setMake(String make) {
        CarFactsTarget.make = make;
    }

    public final void setModel(String model) {
        CarFactsTarget.model = model;
    }

    public final void setYear(int year) {
        CarFactsTarget.year = year;
    }

    static {
        INSTANCE = new CarFactsTarget();
        make = "";
        model = "";
    }
}
