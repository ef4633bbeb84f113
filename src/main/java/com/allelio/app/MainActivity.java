/*
 * Hosts the Compose UI and its single ObdViewModel. The view model comes from ViewModelLazy,
 * backed by the activity's store, default factory and extras producers, so it outlives
 * configuration-driven recreation. attachBaseContext routes through AppLocale.wrap so the stored
 * language applies before resources load. onCreate then syncs Lang.code with the resulting locale,
 * relocalizing the view model on change, and sets content that wraps AlleLioApp inside AppTheme.
 */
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

    public MainActivity() {
        this.vmDelegate = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(ObdViewModel.class), new ActivityStoreProducer(this),
                new ActivityFactoryProducer(this), new ActivityExtrasProducer(null, this));
    }

    public static Unit themedContent(MainActivity activity, Composer composer, int changed) {
        // The low two bits of changed equal 2 when Compose reports the inputs unchanged; only
        // then, and only while the composer is skipping, is the group skipped instead of
        // re-emitting AppTheme.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            // The theme's accent is read from the view model settings on each recomposition; the
            // inner lambda is remembered under a fixed key.
            ThemeKt.AppTheme(activity.getVm().getSettings().getAccent(), (Function2) ComposableLambdaKt.rememberComposableLambda(1803841258, true, (Function2<Composer, Integer, Unit>) (c, ch) -> appContent(activity, c, ch), composer, 54), composer, 48);
            return Unit.INSTANCE;
        } else {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
    }

    public static Unit appContent(MainActivity activity, Composer composer, int changed) {
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            AppKt.AlleLioApp(activity.getVm(), composer, ObdViewModel.$stable);
            return Unit.INSTANCE;
        } else {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
    }

    private final ObdViewModel getVm() {
        return this.vmDelegate.getValue();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wrapping here, before the activity's resources exist, is what applies the stored
        // language below API 33.
        super.attachBaseContext(AppLocale.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = getResources().getConfiguration().getLocales().get(0).getLanguage();
        Lang lang = Lang.INSTANCE;
        // Example: a stored "de" makes the resolved language "de" while Lang still holds "en", so
        // the code is updated and the view model relocalized; an equal code skips both.
        if (!Intrinsics.areEqual(language, lang.getCode())) {
            lang.setCode(language);
            getVm().relocalizeCodes();
        }

        // Edge-to-edge setup with the default system bar styles.
        EdgeToEdge.enable(this);

        // The root content calls themedContent, which builds AppTheme and, inside it, appContent.
        @SuppressWarnings("unchecked") Function2<Composer, Integer, Unit> content = (Function2) ComposableLambdaKt.composableLambdaInstance(-100861792, true, (Function2<Composer, Integer, Unit>) (c, ch) -> themedContent(this, c, ch));
        ComponentActivityKt.setContent(this, null, content);
    }
}
