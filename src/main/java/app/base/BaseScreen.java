package app.base;

import dagger.hilt.internal.GeneratedComponent;
import app.launcher.ActivityBinder;
import injection.ActivityInjector;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Declares no members; concrete subclasses must implement every listed interface themselves.
 */
public abstract class BaseScreen implements ActivityBinder, ActivityInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {}
