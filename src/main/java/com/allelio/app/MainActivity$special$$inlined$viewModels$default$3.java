package com.allelio.app;

import unnamed.b50;
import unnamed.sm;
import unnamed.xr;

// Uses the given extras producer when it yields a value, else the activity's default extras.
public final class MainActivity$special$$inlined$viewModels$default$3 implements b50 {
    final b50 $extrasProducer;
    final sm $this_viewModels;

    /**
     * MainActivity passes null as the producer, so for it the activity's default extras are always
     * used.
     */
    public MainActivity$special$$inlined$viewModels$default$3(b50 extrasProducer, sm activity) {
        $extrasProducer = extrasProducer;
        $this_viewModels = activity;
    }

    @Override
    public final xr invoke() {
        b50 producer = $extrasProducer;
        if (producer != null) {
            xr extras = (xr) producer.invoke();
            if (extras != null) {
                return extras;
            }
        }

        return $this_viewModels.getDefaultViewModelCreationExtras();
    }
}
