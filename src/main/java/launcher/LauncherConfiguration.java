/*
 * Read-only view of launcher settings: lock-task mode, display flag bits, text color, the home and
 * extra package sets, and the single-app kiosk overlay switch and corner.
 */
package launcher;

import java.util.Set;

import app.model.ColorScheme;
import app.model.Corner;
import app.model.LockTaskMode;

public interface LauncherConfiguration {
    LockTaskMode getLauncherType();
    int getLauncherFlags();
    boolean isKioskMode();
    boolean isSingleAppKiosk();

    boolean isSingleAppKioskOverlayEnabled();
    Corner getSingleAppKioskOverlayPosition();

    Set<String> getHomePackageNames();
    Set<String> getExtraPackageNames();
    boolean isDisplayDeviceId();
    boolean isDisplayAppsAlphabetically();
    ColorScheme getTextColor();
}
