/*
 * Base activity for Hilt injection. It builds an ActivityComponentManager lazily, and injects the
 * instance once when its context becomes available. It also wraps the default ViewModel factory
 * with Hilt's activity factory. generatedComponent, inject and getDefaultViewModelProviderFactory
 * all go through the single component manager.
 */
package com.welririo.launcher.overlay;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import injection.ActivityInjector;

public abstract class InjectableActivity extends FragmentActivity implements GeneratedComponentManager {
    private final Object componentLock = new Object();
    /**
     * volatile together with componentLock supports the double-checked creation in
     * getComponentManager, so concurrent callers get one manager.
     */
    private volatile ActivityComponentManager componentManager;
    /**
     * Guards inject so a second context-available callback does not inject again.
     */
    private boolean injected = false;

    InjectableActivity() {
        // The listener fires during super.onCreate, so injected fields are set before a subclass's
        // onCreate body uses them.
        registerActivityInjection();
    }

    private void registerActivityInjection() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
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
        if (!injected) {
            injected = true;
            ActivityInjector injector = ((ActivityInjector) generatedComponent());
            // injectActivity takes an OverlayActivity, so this cast requires the instance to be
            // one.
            injector.injectActivity((OverlayActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory wraps the superclass's default factory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
