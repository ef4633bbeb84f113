package com.allelio.app;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.compose.ComponentActivityKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.lifecycle.ViewModelLazy;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class MainActivity extends ComponentActivity {
    private final ViewModelLazy<ObdViewModel> vmDelegate;

    /**
     * The view model is resolved lazily through vmDelegate. It uses the activity's store, default
     * factory and default extras.
     */
    public MainActivity() {
        MainActivity$special$$inlined$viewModels$default$1 factoryProducer = new MainActivity$special$$inlined$viewModels$default$1(this);
        this.vmDelegate = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(ObdViewModel.class), new MainActivity$special$$inlined$viewModels$default$2(this),
                factoryProducer, new MainActivity$special$$inlined$viewModels$default$3(null, this));
    }

    public static Unit themedContent(MainActivity activity, Composer composer, int changed) {
        MainActivity a = activity;
        Composer impl = composer;
        if ((changed & 3) != 2 || !impl.getSkipping()) {
            // The theme accent comes from the settings held by the view model.
            ThemeKt.AppTheme(a.getVm().getSettings().getAccent(), (Function2) ComposableLambdaKt.rememberComposableLambda(1803841258, true, (Function2<Composer, Integer, Unit>) (c, ch) -> appContent(a, c, ch), impl, 54), impl, 48);
            return Unit.INSTANCE;
        } else {
            impl.skipToGroupEnd();
            return Unit.INSTANCE;
        }
    }

    public static Unit appContent(MainActivity activity, Composer composer, int changed) {
        MainActivity a = activity;
        Composer impl = composer;
        if ((changed & 3) != 2 || !impl.getSkipping()) {
            AppKt.AlleLioApp(a.getVm(), impl, ObdViewModel.$stable);
            return Unit.INSTANCE;
        } else {
            impl.skipToGroupEnd();
            return Unit.INSTANCE;
        }
    }

    private final ObdViewModel getVm() {
        return (ObdViewModel) this.vmDelegate.getValue();
    }

    @Override
    public void attachBaseContext(Context context) {
        Context base = context;
        // Wrapping here applies the stored language below API 33 before any resource is read.
        super.attachBaseContext(AppLocale.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the language the resources actually use, after wrap or the per-app locale.
        String language = getResources().getConfiguration().getLocales().get(0).getLanguage();
        Lang lang = Lang.INSTANCE;
        // Codes are relocalized only when this differs from the last recorded language.
        if (!Intrinsics.areEqual(language, lang.getCode())) {
            lang.setCode(language);
            getVm().relocalizeCodes();
        }

        // Edge-to-edge setup with the default system bar styles.
        EdgeToEdge.enable(this);

        @SuppressWarnings("unchecked") Function2<Composer, Integer, Unit> content = (Function2) ComposableLambdaKt.composableLambdaInstance(-100861792, true, (Function2<Composer, Integer, Unit>) (c, ch) -> themedContent(this, c, ch));
        ComponentActivityKt.setContent(this, null, content);
    }
}
