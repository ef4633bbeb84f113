/*
 * Hands a ComponentActivity's default ViewModelProvider factory out as a Kotlin Function0, so the
 * factory is looked up each time the function is invoked rather than when this object is built.
 */
package com.allelio.app;

import kotlin.jvm.functions.Function0;
import androidx.lifecycle.ViewModelProvider;
import androidx.activity.ComponentActivity;

// Supplies the activity's default view model factory.
public final class ActivityFactoryProducer implements Function0<ViewModelProvider.Factory> {
    final ComponentActivity activity;

    public ActivityFactoryProducer(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return activity.getDefaultViewModelProviderFactory();
    }
}
