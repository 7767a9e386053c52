package launcher.ui;

import android.graphics.drawable.Drawable;

/**
 * One launchable application as the home screen and the app drawer list it.
 */
public interface AppInfo {
    String getId();
    String getTitle();
    Drawable getIcon();
    String getPackageName();
}
