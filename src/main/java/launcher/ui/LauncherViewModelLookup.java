package launcher.ui;

public abstract class LauncherViewModelLookup implements c8.a_2 {
    public static String getViewModelClass() {
        // The cast to String fails with ClassCastException if anything else comes back.
        return (String) b8.d_2.d(LauncherViewModelNames.getViewModelClassName());
    }

}
