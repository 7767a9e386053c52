package app.deployment2;

import android.graphics.Bitmap;

/**
 * Shortcut operations keyed by package name or guid.
 */
public interface ShortcutManager {
    boolean createApplicationShortcut2(String packageName);
    boolean createWebShortcut2(String aGuid, String title, String aUrl, String aPreferredBrowser, Bitmap aIcon);
    void removeApplicationShortcut2(String aPackageName);
    void removeWebShortcut2(String aGuid);
}
