package com.allelio.app;

import java.util.List;

import unnamed.AccentLocal;
import unnamed.AppColors;
import unnamed.AppThemeRecomposer;
import unnamed.CollectionsKt;
import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.CompositionsKt;
import unnamed.DefaultAccentFactory;
import unnamed.DefaultColors;
import unnamed.JsonFactory;
import unnamed.LocalFactory;
import unnamed.ObjectsEquality;
import unnamed.RecomposeScope;
import unnamed.SchemeLocals;
import unnamed.SuspendFunction2;
import unnamed.SwitchComposable;
import unnamed.ThemeWrapper;
import unnamed.UnitHolder;

public final class ThemeKt {
    /**
     * Order is significant: accentIndex selects by position, and index 0 is the fallback for
     * out-of-range values and for defaultAccent.
     */
    private static final List<Accent> Accents = CollectionsKt.listOf(new Accent[]{new Accent(R.string.acc_cyan, ObjectsEquality.color(4283425002L), ObjectsEquality.color(4280461769L), ObjectsEquality.color(4280057792L), ObjectsEquality.color(4281782748L), ObjectsEquality.color(4286572270L), null), new Accent(R.string.acc_blue, ObjectsEquality.color(4288656639L), ObjectsEquality.color(4284185840L), ObjectsEquality.color(4282012617L), ObjectsEquality.color(4286553087L), ObjectsEquality.color(4289971199L), null), new Accent(R.string.acc_amber, ObjectsEquality.color(4294953056L), ObjectsEquality.color(4293959728L), ObjectsEquality.color(4292442379L), ObjectsEquality.color(4294292794L), ObjectsEquality.color(4294956938L), null), new Accent(R.string.acc_red, ObjectsEquality.color(4294941338L), ObjectsEquality.color(4293216333L), ObjectsEquality.color(4290258990L), ObjectsEquality.color(4294929259L), ObjectsEquality.color(4294944936L), null), new Accent(R.string.acc_green, ObjectsEquality.color(4287361730L), ObjectsEquality.color(4282244247L), ObjectsEquality.color(4280064611L), ObjectsEquality.color(4282244247L), ObjectsEquality.color(4287361730L), null), new Accent(R.string.acc_white, ObjectsEquality.color(4294967295L), ObjectsEquality.color(4291877092L), ObjectsEquality.color(4288325306L), ObjectsEquality.color(4293455608L), ObjectsEquality.color(4294967295L), null)});

    private static final AccentLocal LocalAccent = new LocalFactory(new DefaultAccentFactory((byte) 23), (byte) 1);

    public static final void AppTheme(int accentIndex, SuspendFunction2 content, Composer composer, int $changed) {
        int dirty;
        ComposerImpl $composer = (ComposerImpl) composer;
        $composer.startRestartGroup(-805196055);
        // The low bits of $changed (mask 6) describe accentIndex; when the caller left them 0, the
        // composer is asked and 4 (changed) or 2 (unchanged) is recorded.
        if (($changed & 6) == 0) {
            dirty = ($composer.changed(accentIndex) ? 4 : 2) | $changed;
        } else {
            dirty = $changed;
        }
        // Mask 48 does the same for content: 32 means changed, 16 unchanged.
        if (($changed & 48) == 0) {
            dirty |= $composer.changedInstance(content) ? 32 : 16;
        }
        // The body is skipped only when dirty & 19 equals 18, meaning both parameters are
        // unchanged and bit 0 is clear.
        if ($composer.shouldExecute(dirty & 1, (dirty & 19) != 18)) {
            List<Accent> accents = Accents;
            // an index outside the list falls back to the first accent
            Accent accent = accentIndex >= 0 && accentIndex < accents.size() ? accents.get(accentIndex) : accents.get(0);
            LocalFactory schemeLocal = SchemeLocals.localScheme;
            // slots not taken from the accent or Pal use DefaultColors
            AppColors colors = new AppColors(accent.getTint_0d7_KjU(), Pal.INSTANCE.getOnAccent_0d7_KjU(), DefaultColors.slot3, DefaultColors.slot4, DefaultColors.slot5, accent.getSoft_0d7_KjU(), DefaultColors.slot7, DefaultColors.slot8, DefaultColors.slot9, DefaultColors.slot10, DefaultColors.slot11, DefaultColors.slot12, DefaultColors.slot13, Pal.INSTANCE.getBg_0d7_KjU(), Pal.INSTANCE.getText_0d7_KjU(), Pal.INSTANCE.getSurface_0d7_KjU(), Pal.INSTANCE.getText_0d7_KjU(), Pal.INSTANCE.getSurface3_0d7_KjU(), Pal.INSTANCE.getMuted_0d7_KjU(), accent.getTint_0d7_KjU(), DefaultColors.slot21, DefaultColors.slot22, Pal.INSTANCE.getDanger_0d7_KjU(), DefaultColors.slot24, DefaultColors.slot25, DefaultColors.slot26, Pal.INSTANCE.getLineStrong_0d7_KjU(), DefaultColors.slot28, DefaultColors.slot29, DefaultColors.slot30, DefaultColors.slot31, Pal.INSTANCE.getSurface2_0d7_KjU(), Pal.INSTANCE.getSurface3_0d7_KjU(), Pal.INSTANCE.getSurface3_0d7_KjU(), DefaultColors.slot35, DefaultColors.slot36, DefaultColors.slot37, DefaultColors.slot38, DefaultColors.slot39, DefaultColors.slot40, DefaultColors.slot41, DefaultColors.slot42, DefaultColors.slot43, DefaultColors.slot44, DefaultColors.slot45, DefaultColors.slot46, DefaultColors.slot47, DefaultColors.slot48);
            // Children read the accent through getLocalAccent, while colors and content go to the
            // nested composable.
            CompositionsKt.provide(LocalAccent.provides(accent), CompositionsKt.composableLambda(1424933801, new SwitchComposable(colors, content, (byte) 19), $composer), $composer, 56);
        } else {
            $composer.skipToGroupEnd();
        }
        // A non-null scope gets AppThemeRecomposer, which reruns AppTheme with the same
        // accentIndex, content and $changed.
        RecomposeScope scope = $composer.endRestartGroup();
        if (scope != null) {
            scope.block = new AppThemeRecomposer(accentIndex, content, $changed, (byte) 2);
        }
    }

    public static final AccentLocal getLocalAccent() {
        return LocalAccent;
    }

    private static final UnitHolder themeContentBody(AppColors colors, SuspendFunction2 content, Composer composer, int $changed) {
        ComposerImpl $composer = (ComposerImpl) composer;
        // Skips when the change bits read unchanged (value 2) and bit 0 is clear.
        if ($composer.shouldExecute($changed & 1, ($changed & 3) != 2)) {
            ThemeWrapper.wrap(colors, null, null, content, $composer, 0);
        } else {
            $composer.skipToGroupEnd();
        }
        return UnitHolder.INSTANCE;
    }

    /**
     * This is the same first accent that AppTheme falls back to.
     */
    private static Accent defaultAccentBody() {
        return Accents.get(0);
    }

    public static UnitHolder themeContent(AppColors colors, SuspendFunction2 content, Composer composer, int $changed) {
        return themeContentBody(colors, content, composer, $changed);
    }

    public static Accent defaultAccent() {
        return defaultAccentBody();
    }

    public static UnitHolder recomposeAppTheme(int accentIndex, SuspendFunction2 content, int $changed, Composer composer, int it) {
        return recomposeAppThemeBody(accentIndex, content, $changed, composer, it);
    }

    private static UnitHolder recomposeAppThemeBody(int accentIndex, SuspendFunction2 content, int $changed, Composer composer, int it) {
        // Bit 0 is set before rerunning, and AppTheme passes it to shouldExecute as its first
        // argument.
        AppTheme(accentIndex, content, composer, JsonFactory.updateChangedFlags($changed | 1));
        return UnitHolder.INSTANCE;
    }

    public static final List<Accent> getAccents() {
        return Accents;
    }
}
