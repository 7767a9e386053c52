package com.welririo.launcher.home;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStore;

import functions.Function0;

import internal.Lambda;

import stdlib.Lazy;

/**
 * ownerLazy is only read when invoke runs, not when this object is built, so the owner may be
 * unresolved at construction.
 */
public final class ViewModelStoreProvider extends Lambda implements Function0 {
    final Lazy ownerLazy;

    public ViewModelStoreProvider(Lazy ownerLazy) {
        super(0);
        this.ownerLazy = ownerLazy;
    }

    @Override
    public final ViewModelStore invoke() {
        return FragmentViewModelLazyKt.a(this.ownerLazy).u();
    }
}
