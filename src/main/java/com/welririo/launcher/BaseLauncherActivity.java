package com.welririo.launcher;

import a8.b_2;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.launcher.ActivityBinder;

/**
 * Base activity that injects {@link LauncherActivity} once a context is available.
 */
public abstract class BaseLauncherActivity extends AppCompatActivity implements b_2 {
    private final Object componentLock = new Object();
    private volatile y7.a_2 componentManager;
    private boolean injected = false;

    BaseLauncherActivity() {
        // Registering in the constructor, before any lifecycle callback, lets injection run once a
        // context is available.
        registerInjectionCallback();
    }

    private void registerInjectionCallback() {
        G(new b.b_2() {
            @Override
            public void a(Context context) {
                inject();
            }
        });
    }

    @Override
    public final Object h() {
        return getComponentManager().h();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return x7.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    public final y7.a_2 getComponentManager() {
        // Double-checked locking. The volatile field makes the instance built under componentLock
        // visible to other threads, so at most one is created.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }

        return componentManager;
    }

    protected y7.a_2 createComponentManager() {
        return new y7.a_2(this);
    }

    protected void inject() {
        // The flag keeps the bind from running twice if the callback fires again.
        if (!injected) {
            injected = true;
            ((ActivityBinder) h()).bind((LauncherActivity) a8.d_2.a(this));
        }
    }
}
