package com.allelio.app;

import unnamed.b50;
import unnamed.qu1;
import unnamed.sm;

// Supplies the activity's view model store.
public final class MainActivity$special$$inlined$viewModels$default$2 implements b50 {
    final sm $this_viewModels;

    public MainActivity$special$$inlined$viewModels$default$2(sm activity) {
        $this_viewModels = activity;
    }

    /**
     * Reads the store from the activity on each call. Nothing is cached here.
     */
    @Override
    public final qu1 invoke() {
        return $this_viewModels.getViewModelStore();
    }
}
