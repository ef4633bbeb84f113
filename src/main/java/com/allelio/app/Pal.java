package com.allelio.app;

import unnamed.ColorValues;

/**
 * Fixed colour palette shared through INSTANCE. Each colour is a packed long built by ColorValues
 * from an ARGB value, so callers must pass the returned long on unchanged.
 */
public final class Pal {
    public static final int $stable = 0;
    public static final Pal INSTANCE = new Pal();
    /**
     * These ARGB literals are above Integer.MAX_VALUE, so they need the long overload. Line and
     * LineStrong fit in an int and use fromArgbInt instead.
     */
    private static final long Bg = ColorValues.fromArgb(4278849306L);
    private static final long BgTop = ColorValues.fromArgb(4279575357L);
    private static final long Surface = ColorValues.fromArgb(4279244840L);
    private static final long Surface2 = ColorValues.fromArgb(4279574584L);
    private static final long Surface3 = ColorValues.fromArgb(4279706170L);
    private static final long Field = ColorValues.fromArgb(4279113254L);
    /**
     * The int overload only works while the literal stays below 2147483648. A larger value must
     * move to fromArgb with an L suffix.
     */
    private static final long Line = ColorValues.fromArgbInt(614511826);
    private static final long LineStrong = ColorValues.fromArgbInt(950056146);
    private static final long Text = ColorValues.fromArgb(4293455608L);
    private static final long Muted = ColorValues.fromArgb(4288523979L);
    private static final long Faint = ColorValues.fromArgb(4287537341L);
    private static final long Dim = ColorValues.fromArgb(4284379020L);
    private static final long Warn = ColorValues.fromArgb(4294288676L);
    private static final long WarnText = ColorValues.fromArgb(4294296683L);
    private static final long Danger = ColorValues.fromArgb(4294929259L);
    private static final long DangerText = ColorValues.fromArgb(4294937226L);
    private static final long Ok = ColorValues.fromArgb(4282244247L);
    private static final long OkText = ColorValues.fromArgb(4285262002L);
    private static final long OnAccent = ColorValues.fromArgb(4278456863L);

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private Pal() {
    }

    /**
     * The getters return the static final values unchanged, so every call gives the same value.
     */
    public final long getBg_0d7_KjU() {
        return Bg;
    }

    public final long getBgTop_0d7_KjU() {
        return BgTop;
    }

    public final long getSurface_0d7_KjU() {
        return Surface;
    }

    public final long getSurface2_0d7_KjU() {
        return Surface2;
    }

    public final long getSurface3_0d7_KjU() {
        return Surface3;
    }

    public final long getField_0d7_KjU() {
        return Field;
    }

    public final long getLine_0d7_KjU() {
        return Line;
    }

    public final long getLineStrong_0d7_KjU() {
        return LineStrong;
    }

    public final long getText_0d7_KjU() {
        return Text;
    }

    public final long getMuted_0d7_KjU() {
        return Muted;
    }

    public final long getFaint_0d7_KjU() {
        return Faint;
    }

    public final long getDim_0d7_KjU() {
        return Dim;
    }

    public final long getWarn_0d7_KjU() {
        return Warn;
    }

    public final long getWarnText_0d7_KjU() {
        return WarnText;
    }

    public final long getDanger_0d7_KjU() {
        return Danger;
    }

    public final long getDangerText_0d7_KjU() {
        return DangerText;
    }

    public final long getOk_0d7_KjU() {
        return Ok;
    }

    public final long getOkText_0d7_KjU() {
        return OkText;
    }

    public final long getOnAccent_0d7_KjU() {
        return OnAccent;
    }
}
