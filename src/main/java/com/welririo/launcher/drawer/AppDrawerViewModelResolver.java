package com.welririo.launcher.drawer;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public abstract class AppDrawerViewModelResolver implements Provider {
    /**
     * The cast fails with ClassCastException if checkNotNullFromProvides returns something other than a String.
     */
    public static String resolveViewModelName() {
        return (String) Preconditions.checkNotNullFromProvides(AppDrawerViewModelName.getViewModelClassName());
    }
}
