package launcher.ui;

/**
 * Receives the taps on the settings button of the home screen.
 */
public interface SettingsClickListener {
    void onSettingsClick();
}
