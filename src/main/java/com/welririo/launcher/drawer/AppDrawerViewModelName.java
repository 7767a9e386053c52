/*
 * Returns the fully qualified drawer view model class name as a constant string.
 */
package com.welririo.launcher.drawer;

public abstract class AppDrawerViewModelName {
    public static String getViewModelClassName() {
        String className = "com.welririo.launcher.drawer.AppDrawerViewModel";
        return className;
    }
}
