/*
 * Supplies the launcher view-model class name and throws if the supplier returns null.
 */
package launcher.ui;

public abstract class LauncherViewModelLookup implements javax.inject.Provider {
    public static String getViewModelClass() {
        return (String) dagger.internal.Preconditions.checkNotNullFromProvides(LauncherViewModelNames.getViewModelClassName());
    }

}
