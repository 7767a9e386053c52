package com.welririo.launcher.home;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Lazy;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Order of choice: a non-null result from provider, then the owner's getDefaultViewModelCreationExtras() if the owner has a
 * default factory, else CreationExtras.Empty. LauncherHomeFragment passes a null provider, so it
 * always takes the owner path.
 */
public final class CreationExtrasProvider extends Lambda implements Function0 {
    final Function0 provider;
    final Lazy ownerLazy;

    public CreationExtrasProvider(Function0 provider, Lazy ownerLazy) {
        super(0);
        this.provider = provider;
        this.ownerLazy = ownerLazy;
    }

    @Override
    public final CreationExtras invoke() {
        Function0 localProvider = this.provider;
        CreationExtras extras;
        // A provider that returns null falls through to the owner, the same as having no provider.
        if (localProvider != null) {
            extras = (CreationExtras)localProvider.invoke();
            if (extras != null) {
                return extras;
            }
        }

        ViewModelStoreOwner owner = (ViewModelStoreOwner) this.ownerLazy.getValue();
        HasDefaultViewModelProviderFactory factoryOwner;
        if (owner instanceof HasDefaultViewModelProviderFactory) {
            factoryOwner = (HasDefaultViewModelProviderFactory)owner;
        } else {
            factoryOwner = null;
        }

        if (factoryOwner != null) {
            extras = factoryOwner.getDefaultViewModelCreationExtras();
        } else {
            extras = CreationExtras.Empty.INSTANCE;
        }

        return extras;
    }
}
