package com.welririo.client.application;

import android.app.Application;

import app.base.ApplicationCallback;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

/**
 * Base application that creates the application component and hands the application to it
 * once, before the application itself is created.
 */
abstract class BaseApplication extends Application implements GeneratedComponentManager<Object> {

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
      @Override
      public Object get() {
        return ApplicationComponent.builder()
            .setModule(new ApplicationContextModule(BaseApplication.this))
            .build();
        }
    });

  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  private boolean injected = false;

  protected void injectIfNecessary() {
    if (!injected) {
      injected = true;
      final ApplicationCallback applicationGeneratedInjector = ((ApplicationCallback) (this.generatedComponent()));
      applicationGeneratedInjector.onApplicationReady(((ARMApplication) (UnsafeCasts.unsafeCast(this))));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    injectIfNecessary();
    super.onCreate();
  }
}
