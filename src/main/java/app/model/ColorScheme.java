/*
 * Converts an int value to a color scheme and back.
 */
package app.model;

import android.util.SparseArray;

public enum ColorScheme {
    BLACK(0x0001),
    WHITE(0x0002);

    private static final SparseArray<ColorScheme> valueMap = new SparseArray<>();

    static {
        for (ColorScheme c : ColorScheme.values()) {
            ColorScheme.valueMap.put(c.value, c);
        }
    }

    private final int value;

    ColorScheme(int value) {
        this.value = value;
    }

    /**
     * A missing value falls back to WHITE rather than to an error or an unknown constant, so
     * fromValue(0) and fromValue(7) both return WHITE.
     */
    public static ColorScheme fromValue(int value) {
        return ColorScheme.valueMap.get(value, ColorScheme.WHITE);
    }

    public int getValue() {
        return this.value;
    }
}
