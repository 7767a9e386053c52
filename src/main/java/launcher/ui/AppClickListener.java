package launcher.ui;

import ui.LauncherAction;

/**
 * Receives the taps on an app of the home screen or the app drawer.
 */
public interface AppClickListener {
    void onAppClick(LauncherAction action);
}
