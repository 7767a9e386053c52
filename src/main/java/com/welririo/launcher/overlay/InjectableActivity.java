package com.welririo.launcher.overlay;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import componentmanager.ActivityComponentManager;

import components.ComponentSupplier;
import components.GeneratedComponentHolder;

import contextaware.OnContextAvailableListener;

import factories.ViewModelFactories;

import injection.ActivityInjector;

/**
 * Injects OverlayActivity from the listener registered in the constructor, so no injected field is
 * set before that listener fires.
 */
public abstract class InjectableActivity extends FragmentActivity implements GeneratedComponentHolder {
    private final Object componentLock = new Object();
    /**
     * Built at most once. Double-checked locking on componentLock, and volatile so other threads
     * see a fully built manager.
     */
    private volatile ActivityComponentManager componentManager;
    private boolean injected = false;

    InjectableActivity() {
        registerActivityInjection();
    }

    private void registerActivityInjection() {
        G(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void inject() {
        // The flag makes inject a no-op after the first call.
        if (!injected) {
            injected = true;
            ActivityInjector injector = ((ActivityInjector) generatedComponent());
            // The unwrapped activity must be an OverlayActivity, or this cast throws
            // ClassCastException.
            injector.inject((OverlayActivity) ComponentSupplier.unwrapActivity(this));
        }
    }

    @Override
    public ViewModelProvider.Factory m() {
        return ViewModelFactories.wrap(this, super.m());
    }
}
