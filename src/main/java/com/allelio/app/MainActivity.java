package com.allelio.app;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import unnamed.aj1;
import unnamed.b91;
import unnamed.bd0;
import unnamed.bz;
import unnamed.cz;
import unnamed.dz;
import unnamed.i60;
import unnamed.is1;
import unnamed.oa1;
import unnamed.rb1;
import unnamed.rn;
import unnamed.s51;
import unnamed.sm;
import unnamed.sn0;
import unnamed.tm;
import unnamed.vb1;
import unnamed.vh0;
import unnamed.wy;
import unnamed.xc;
import unnamed.xm;
import unnamed.xy;
import unnamed.ym;
import unnamed.yy;
import unnamed.zn;
import unnamed.zy;

public final class MainActivity extends sm {
    public static final int $stable = 8;

    private final vh0 vmDelegate;

    /**
     * The view model is resolved lazily through vmDelegate. It uses the activity's store, default
     * factory and default extras.
     */
    public MainActivity() {
        MainActivity$special$$inlined$viewModels$default$1 factoryProducer = new MainActivity$special$$inlined$viewModels$default$1(this);
        this.vmDelegate = new xc(s51.a(ObdViewModel.class), new MainActivity$special$$inlined$viewModels$default$2(this),
                factoryProducer, new MainActivity$special$$inlined$viewModels$default$3(null, this));
    }

    public static is1 themedContent(MainActivity activity, zn composer, int changed) {
        MainActivity a = activity;
        i60 impl = (i60) composer;
        if (impl.R(changed & 1, (changed & 3) != 2)) {
            // The theme accent comes from the settings held by the view model.
            ThemeKt.AppTheme(a.getVm().getSettings().getAccent(), ym.R(1803841258, new sn0(a, (byte) 0), impl), impl, 48);
            return is1.a;
        } else {
            impl.U();
            return is1.a;
        }
    }

    public static is1 appContent(MainActivity activity, zn composer, int changed) {
        MainActivity a = activity;
        i60 impl = (i60) composer;
        if (impl.R(changed & 1, (changed & 3) != 2)) {
            AppKt.AlleLioApp(a.getVm(), impl, ObdViewModel.$stable);
            return is1.a;
        } else {
            impl.U();
            return is1.a;
        }
    }

    private final ObdViewModel getVm() {
        return (ObdViewModel) this.vmDelegate.getValue();
    }

    @Override
    public void attachBaseContext(Context context) {
        Context base = context;
        // Wrapping here applies the stored language below API 33 before any resource is read.
        super.attachBaseContext(AppLocale.INSTANCE.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the language the resources actually use, after wrap or the per-app locale.
        String language = getResources().getConfiguration().getLocales().get(0).getLanguage();
        Lang lang = Lang.INSTANCE;
        // Codes are relocalized only when this differs from the last recorded language.
        if (!bd0.j(language, lang.getCode())) {
            lang.setCode(language);
            getVm().relocalizeCodes();
        }

        aj1 detectDarkA = new aj1(new b91((byte) 20));
        aj1 detectDarkB = new aj1(new b91((byte) 20));

        // Edge-to-edge setup: pick the system bar implementation for this API level once.
        View decorView = getWindow().getDecorView();
        // The implementation chosen below is stored in yy.a and reused on later calls.
        bz impl = yy.a;
        if (impl == null) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 35) {
                impl = new dz();
            } else if (sdk >= 30) {
                impl = new cz();
            } else {
                impl = new bz();
            }
            yy.a = impl;
        }

        wy barUpdater = new wy(impl, detectDarkA, detectDarkB, this, decorView);
        ViewGroup decorGroup = (ViewGroup) decorView;
        int index = 0;

        // Add a hidden helper view unless one tagged with an implementation is already there.
        while (true) {
            // The scan stops at the first child tagged with a zy. Otherwise a helper is appended
            // after the last child.
            if (index >= decorGroup.getChildCount()) {
                View view = new xy(barUpdater, decorGroup.getContext());
                view.setTag(impl);
                // The helper stays GONE and draws nothing. It only carries barUpdater.
                view.setVisibility(View.GONE);
                view.setWillNotDraw(true);
                decorGroup.addView(view);
                break;
            }
            View child = decorGroup.getChildAt(index++);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            if (child.getTag() instanceof zy) {
                break;
            }
        }

        // Applied once right after the helper is in place.
        barUpdater.run();

        Window window = getWindow();
        impl.a(window);

        sn0 contentLambda = new sn0(this, (byte) 1);
        xm content = new xm(-100861792, true, contentLambda);

        ViewGroup parent = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        // Only the first child of the content container is checked for an existing rn.
        View composeView = parent.getChildCount() > 0 ? parent.getChildAt(0) : null;

        if (!(composeView instanceof rn)) {
            // No content view yet: create one.
            rn view = new rn(this);

            view.setParentCompositionContext(null);
            view.setContent(content);

            // Register this activity on the decor view where no owner is set yet.
            View decor = getWindow().getDecorView();
            if (rb1.k(decor) == null) {
                decor.setTag(2131034216, this);
            }

            if (oa1.f(decor) == null) {
                decor.setTag(2131034220, this);
            }

            if (vb1.c(decor) == null) {
                decor.setTag(2131034219, this);
            }

            setContentView(view, tm.a);
        } else {
            // A content view already exists: reuse it.
            rn existing = (rn) composeView;
            existing.setParentCompositionContext(null);
            existing.setContent(content);
        }
    }
}
