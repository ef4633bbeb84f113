package com.allelio.app;

import kotlin.jvm.functions.Function0;
import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

// Uses the given extras producer when it yields a value, else the activity's default extras.
public final class ActivityExtrasProducer implements Function0<CreationExtras> {
    final Function0<CreationExtras> extrasProducer;
    final ComponentActivity activity;

    /**
     * MainActivity passes null as the producer, so for it the activity's default extras are always
     * used.
     */
    public ActivityExtrasProducer(Function0<CreationExtras> extrasProducer, ComponentActivity activity) {
        this.extrasProducer = extrasProducer;
        this.activity = activity;
    }

    @Override
    public final CreationExtras invoke() {
        if (extrasProducer != null) {
            CreationExtras extras = extrasProducer.invoke();
            if (extras != null) {
                return extras;
            }
        }

        return activity.getDefaultViewModelCreationExtras();
    }
}
