package com.allelio.app;

import kotlin.jvm.functions.Function0;
import androidx.lifecycle.ViewModelProvider;
import androidx.activity.ComponentActivity;

// Supplies the activity's default view model factory.
public final class MainActivity$special$$inlined$viewModels$default$1 implements Function0<ViewModelProvider.Factory> {
    final ComponentActivity $this_viewModels;

    public MainActivity$special$$inlined$viewModels$default$1(ComponentActivity activity) {
        $this_viewModels = activity;
    }

    /**
     * Reads the factory from the activity on each call. Nothing is cached here.
     */
    @Override
    public final ViewModelProvider.Factory invoke() {
        return $this_viewModels.getDefaultViewModelProviderFactory();
    }
}
