/*
 * Converts lock task modes to and from the int values 0 to 3 through a SparseArray built at class
 * load, and fromValue returns UNKNOWN for anything outside that range, such as 4 or -1.
 */
package app.model;

import android.util.SparseArray;

public enum LockTaskMode {
    UNKNOWN(0x0000),
    DEFAULT(0x0001),
    KIOSK_SINGLE_APP(0x0002),
    KIOSK_MULTI_APP(0x0003);

    private static final SparseArray<LockTaskMode> valueMap = new SparseArray<>();

    static {
        for (LockTaskMode m : LockTaskMode.values()) {
            LockTaskMode.valueMap.put(m.value, m);
        }
    }

    private final int value;

    LockTaskMode(int value) {
        this.value = value;
    }

    public static LockTaskMode fromValue(int value) {
        return LockTaskMode.valueMap.get(value, LockTaskMode.UNKNOWN);
    }

    public int getValue() {
        return this.value;
    }
}
