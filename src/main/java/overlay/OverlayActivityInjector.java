package overlay;

import com.welririo.launcher.overlay.OverlayActivity;

import utils.LauncherUtils;

/**
 * Member injection of OverlayActivity.
 */
public final class OverlayActivityInjector {
    private OverlayActivityInjector() {
    }

    public static void inject(OverlayActivity activity, LauncherUtils launcherUtils) {
        activity.launcherUtils = launcherUtils;
    }
}
