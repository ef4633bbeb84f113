package com.allelio.app;

import unnamed.b50;
import unnamed.ou1;
import unnamed.sm;

// Supplies the activity's default view model factory.
public final class MainActivity$special$$inlined$viewModels$default$1 implements b50 {
    final sm $this_viewModels;

    public MainActivity$special$$inlined$viewModels$default$1(sm activity) {
        $this_viewModels = activity;
    }

    /**
     * Reads the factory from the activity on each call. Nothing is cached here.
     */
    @Override
    public final ou1 invoke() {
        return $this_viewModels.getDefaultViewModelProviderFactory();
    }
}
