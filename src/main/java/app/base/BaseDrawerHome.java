package app.base;

import a8.ComponentMarker;
import com.welririo.launcher.drawer.AppDrawerEntryPoint;
import com.welririo.launcher.home.HomeFragmentInjectable;
import t7.DrawerComponent;
import x7.ViewModelFactories;

/**
 * Declares nothing itself; concrete subclasses must implement every one of these interfaces.
 */
public abstract class BaseDrawerHome implements AppDrawerEntryPoint, HomeFragmentInjectable, DrawerComponent,
        ViewModelFactories.DrawerEntryPoint, ComponentMarker {
}
