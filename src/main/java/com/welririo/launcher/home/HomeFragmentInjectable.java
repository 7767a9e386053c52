/*
 * Contract for a type that injects dependencies into a LauncherHomeFragment.
 */
package com.welririo.launcher.home;

public interface HomeFragmentInjectable {
    void inject(LauncherHomeFragment homeFragment);
}
