/*
 * Resolves an int value to a layout mode through a SparseArray built once at class load, and any
 * value other than 0 or 1 returns UNKNOWN.
 */
package app.model;

import android.util.SparseArray;

public enum AppLayoutMode {
    UNKNOWN(0x0000),
    APP_POSITION(0x0001);

    private static final SparseArray<AppLayoutMode> valueMap = new SparseArray<>();

    static {
        for (AppLayoutMode a : AppLayoutMode.values()) {
            AppLayoutMode.valueMap.put(a.value, a);
        }
    }

    private final int value;

    AppLayoutMode(int value) {
        this.value = value;
    }

    public static AppLayoutMode fromValue(int value) {
        return AppLayoutMode.valueMap.get(value, AppLayoutMode.UNKNOWN);
    }
}
