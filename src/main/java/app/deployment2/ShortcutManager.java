/*
 * Declares creation and removal of pinned application and web shortcuts; the create methods report
 * whether the pin request was accepted.
 */
package app.deployment2;

import android.graphics.Bitmap;

public interface ShortcutManager {
    boolean createApplicationShortcut(String packageName);
    boolean createWebShortcut(String aGuid, String title, String aUrl, String aPreferredBrowser, Bitmap aIcon);
    void removeApplicationShortcut(String aPackageName);
    void removeWebShortcut(String aGuid);
}
