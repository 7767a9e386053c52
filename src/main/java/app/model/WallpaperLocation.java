package app.model;

import android.app.WallpaperManager;

/**
 * Where a wallpaper goes. The value is the WallpaperManager FLAG_SYSTEM/FLAG_LOCK bits; the
 * server code is 1 (home), 2 (lock) or 3 (both).
 */
public enum WallpaperLocation {
    UNKNOWN(0, 0),
    HOME(1, WallpaperManager.FLAG_SYSTEM),
    LOCK(2, WallpaperManager.FLAG_LOCK),
    BOTH(3, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);

    private final int code;
    private final int value;

    WallpaperLocation(int code, int value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Null or unmatched codes return UNKNOWN.
     */
    public static WallpaperLocation fromCode(Integer code) {
        if (code != null) {
            for (WallpaperLocation l : WallpaperLocation.values()) {
                if (l.code == code) {
                    return l;
                }
            }
        }
        return WallpaperLocation.UNKNOWN;
    }

    /**
     * Null or unmatched values return UNKNOWN.
     */
    public static WallpaperLocation fromValue(Integer value) {
        if (value != null) {
            for (WallpaperLocation l : WallpaperLocation.values()) {
                if (l.value == value) {
                    return l;
                }
            }
        }
        return WallpaperLocation.UNKNOWN;
    }

    public int getValue() {
        return this.value;
    }
}
