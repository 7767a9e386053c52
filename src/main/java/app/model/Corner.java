/*
 * Converts between corners and their int values 0 to 4 through a SparseArray filled at class load.
 * fromValue returns UNKNOWN for any other value, and getValue gives the inverse mapping, so
 * fromValue(c.getValue()) returns c.
 */
package app.model;

import android.util.SparseArray;

public enum Corner {
    UNKNOWN(0x0000),
    TOP_LEFT(0x0001),
    TOP_RIGHT(0x0002),
    BOTTOM_LEFT(0x0003),
    BOTTOM_RIGHT(0x0004);

    private static final SparseArray<Corner> valueMap = new SparseArray<>();

    static {
        for (Corner w : Corner.values()) {
            Corner.valueMap.put(w.value, w);
        }
    }

    private final int value;

    Corner(int value) {
        this.value = value;
    }

    public static Corner fromValue(int value) {
        return Corner.valueMap.get(value, Corner.UNKNOWN);
    }

    public int getValue() {
        return this.value;
    }
}
