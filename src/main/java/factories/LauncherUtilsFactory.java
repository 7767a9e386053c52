package factories;

import utils.LauncherUtils;

/**
 * Provides the LauncherUtils binding of the application component.
 */
public final class LauncherUtilsFactory {
    private LauncherUtilsFactory() {
    }

    public static LauncherUtils create() {
        return new LauncherUtils();
    }
}
