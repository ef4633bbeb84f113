package com.allelio.app;

import kotlin.jvm.functions.Function0;
import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

// Uses the given extras producer when it yields a value, else the activity's default extras.
public final class MainActivity$special$$inlined$viewModels$default$3 implements Function0<CreationExtras> {
    final Function0<CreationExtras> $extrasProducer;
    final ComponentActivity $this_viewModels;

    /**
     * MainActivity passes null as the producer, so for it the activity's default extras are always
     * used.
     */
    public MainActivity$special$$inlined$viewModels$default$3(Function0<CreationExtras> extrasProducer, ComponentActivity activity) {
        $extrasProducer = extrasProducer;
        $this_viewModels = activity;
    }

    @Override
    public final CreationExtras invoke() {
        Function0<CreationExtras> producer = $extrasProducer;
        if (producer != null) {
            CreationExtras extras = (CreationExtras) producer.invoke();
            if (extras != null) {
                return extras;
            }
        }

        return $this_viewModels.getDefaultViewModelCreationExtras();
    }
}
