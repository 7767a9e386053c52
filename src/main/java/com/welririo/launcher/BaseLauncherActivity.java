/*
 * Hooks Hilt injection into the activity lifecycle. The constructor registers a listener that
 * calls inject once a context is available. inject then has the lazily created component manager's
 * component bind this activity as a LauncherActivity. The default view-model factory is also
 * routed through Hilt's activity factory.
 */
package com.welririo.launcher;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.launcher.ActivityBinder;

/**
 * Base activity that injects {@link LauncherActivity} once a context is available.
 */
public abstract class BaseLauncherActivity extends AppCompatActivity implements GeneratedComponentManager {
    /**
     * Guards the one-time creation of componentManager. The field is volatile, so the unlocked
     * null check in getComponentManager sees a fully built manager.
     */
    private final Object componentLock = new Object();
    private volatile ActivityComponentManager componentManager;
    /**
     * Stops a repeated context-available callback from binding the activity twice.
     */
    private boolean injected = false;

    BaseLauncherActivity() {
        registerInjectionCallback();
    }

    private void registerInjectionCallback() {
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

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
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
            // The cast to LauncherActivity is checked, so an instance of any other type throws
            // ClassCastException here. The flag is already set by then, so a failed bind is not
            // retried.
            injected = true;
            ((ActivityBinder) generatedComponent()).bind((LauncherActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
