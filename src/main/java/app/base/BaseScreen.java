package app.base;

import a8.ComponentMarker;
import app.launcher.ActivityBinder;
import h7.ScreenComponent;
import t7.FragmentStarter;
import x7.ViewModelFactories;
import y7.ComponentManager;

/**
 * Declares no members; concrete subclasses must implement every listed interface themselves.
 */
public abstract class BaseScreen implements ActivityBinder, ScreenComponent, FragmentStarter, ViewModelFactories.ScreenEntryPoint, ComponentManager.Owner, ComponentMarker {}
