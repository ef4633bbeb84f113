package com.allelio.app;

import kotlin.jvm.functions.Function0;
import androidx.lifecycle.ViewModelStore;
import androidx.activity.ComponentActivity;

// Supplies the activity's view model store.
public final class MainActivity$special$$inlined$viewModels$default$2 implements Function0<ViewModelStore> {
    final ComponentActivity $this_viewModels;

    public MainActivity$special$$inlined$viewModels$default$2(ComponentActivity activity) {
        $this_viewModels = activity;
    }

    /**
     * Reads the store from the activity on each call. Nothing is cached here.
     */
    @Override
    public final ViewModelStore invoke() {
        return $this_viewModels.getViewModelStore();
    }
}
