/*
 * Static setter that injection code calls to fill the fragment's launcherUtils field.
 */
package com.welririo.launcher.home;

import utils.LauncherUtils;

public abstract class HomeFragmentInjector {
    public static void injectLauncherUtils(LauncherHomeFragment homeFragment, LauncherUtils launcherUtils) {
        homeFragment.launcherUtils = launcherUtils;
    }
}
