/*
 * Gives the fully qualified launcher view-model class name as a fixed string.
 */
package launcher.ui;

public abstract class LauncherViewModelNames {
    public static String getViewModelClassName() {
        return "com.welririo.launcher.shared.ui.LauncherViewModel";
    }

}
