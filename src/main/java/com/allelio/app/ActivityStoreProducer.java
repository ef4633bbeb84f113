/*
 * Hands a ComponentActivity's ViewModelStore out as a Kotlin Function0, so the store is fetched at
 * invocation time rather than when this object is constructed.
 */
package com.allelio.app;

import kotlin.jvm.functions.Function0;
import androidx.lifecycle.ViewModelStore;
import androidx.activity.ComponentActivity;

// Supplies the activity's view model store.
public final class ActivityStoreProducer implements Function0<ViewModelStore> {
    final ComponentActivity activity;

    public ActivityStoreProducer(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
        return activity.getViewModelStore();
    }
}
