/*
 * Pairs each toggle state with a string code and an int value that carry the same number, so
 * ENABLED is "2" and 2.
 */
package app.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum ToggleState {
    UNKNOWN("-1", -1),
    CURRENT("0", 0),
    DISABLED("1", 1),
    ENABLED("2", 2);

    private static final Map<String, ToggleState> codeMap = new HashMap<>();
    private static final SparseArray<ToggleState> valueMap = new SparseArray<>();

    static {
        for (ToggleState t : ToggleState.values()) {
            ToggleState.codeMap.put(t.code, t);
        }

        for (ToggleState t : ToggleState.values()) {
            ToggleState.valueMap.put(t.value, t);
        }
    }

    private final String code;
    private final int value;

    ToggleState(String code, int value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Each value from -1 to 2 maps to its constant, so -1 returns UNKNOWN, and any other int, such
     * as 3, also returns UNKNOWN.
     */
    public static ToggleState fromValue(int value) {
        return ToggleState.valueMap.get(value, ToggleState.UNKNOWN);
    }

    public String getCode() {
        return this.code;
    }
}
