/*
 * Hook through which the generated component injects an AppDrawerFragment.
 */
package com.welririo.launcher.drawer;

public interface AppDrawerEntryPoint {
    void inject(AppDrawerFragment fragment);
}
