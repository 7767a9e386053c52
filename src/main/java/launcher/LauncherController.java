/*
 * Interface for starting, showing, hiding, finishing and stopping the launcher, with a LiveData
 * lifecycle and a settable LauncherConfiguration. Defaults holds the default-argument path for
 * startLauncherActivity.
 */
package launcher;

import androidx.lifecycle.LiveData;

/**
 * Controls the launcher.
 */
public interface LauncherController {
    /*
     * Calls startLauncherActivity, using a delay of 0 when bit 1 of the mask is set.
     */
    static abstract class Defaults {
        /**
         * For example, mask 1 with delay 500 passes 0, while mask 0 passes 500. Any non-null
         * handler throws UnsupportedOperationException before the call is made.
         */
        public static void startLauncherActivity(LauncherController launcher, long delay, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startLauncherActivity");
            }
            launcher.startLauncherActivity((mask & 1) != 0 ? 0L : delay);
        }
    }
    LiveData getLifecycle();
    void startLauncherActivity(long delay);
    void stopLauncher();

    void showLauncher();
    void hideLauncher();
    void finishLauncher();
    void setConfiguration(LauncherConfiguration configuration);
    boolean isLauncherActive();
}
