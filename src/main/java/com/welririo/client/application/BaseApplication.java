package com.welririo.client.application;

import android.app.Application;

import app.base.ApplicationCallback;

import components.ComponentSupplier;
import components.GeneratedComponentHolder;

import managers.ComponentFactory;
import managers.ComponentManager;

import modules.ApplicationModule;

/**
 * Base application that creates the application component and hands the application to it
 * once, before the application itself is created.
 */
abstract class BaseApplication extends Application implements GeneratedComponentHolder {

  private final ComponentManager componentManager = new ComponentManager(new ComponentFactory() {
      @Override
      public Object get() {
        return ApplicationComponent.builder()
            .setModule(new ApplicationModule(BaseApplication.this))
            .build();
        }
    });

  public final ComponentManager getComponentManager() {
    return componentManager;
  }

  private boolean injected = false;

  protected void injectIfNecessary() {
    if (!injected) {
      injected = true;
      final ApplicationCallback applicationGeneratedInjector = ((ApplicationCallback) (this.generatedComponent()));
      applicationGeneratedInjector.onApplicationReady(((ARMApplication) (ComponentSupplier.of(this))));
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
