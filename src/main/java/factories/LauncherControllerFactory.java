package factories;

import app.model.ServiceLocator;

import launcher.LauncherController;
import launcher.LauncherControllerProvider;

/**
 * Provides the LauncherController binding of the application component: the process-wide
 * controller of LauncherControllerProvider.
 */
public final class LauncherControllerFactory {
    private LauncherControllerFactory() {
    }

    public static LauncherController create() {
        return LauncherControllerProvider.getController(ServiceLocator.getContext(), ServiceLocator.getAgentSettings());
    }
}
