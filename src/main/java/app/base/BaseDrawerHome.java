package app.base;

import dagger.hilt.internal.GeneratedComponent;
import com.welririo.launcher.drawer.AppDrawerEntryPoint;
import com.welririo.launcher.home.HomeFragmentInjectable;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Declares nothing itself; concrete subclasses must implement every one of these interfaces.
 */
public abstract class BaseDrawerHome implements AppDrawerEntryPoint, HomeFragmentInjectable, FragmentComponent,
        DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
}
