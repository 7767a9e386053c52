/*
 * Maps sync modes to string codes and accepts either an int or a string when resolving one.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum SyncMode {
    UNKNOWN("-1"),
    MANUAL("0"),
    USE_SYNC_SETTINGS("1");

    private static final Map byCode = new HashMap();
    private final String code;

    private SyncMode(String code) {
        this.code = code;
    }

    /**
     * Converts the int to its decimal string, so 1 gives USE_SYNC_SETTINGS and 2 gives UNKNOWN.
     */
    public static SyncMode fromInt(int value) {
        var key = String.valueOf(value);
        return byCode.containsKey(key) ? (SyncMode)byCode.get(key) : UNKNOWN;
    }

    public static SyncMode fromCode(String code) {
        return byCode.containsKey(code) ? (SyncMode)byCode.get(code) : UNKNOWN;
    }

    /**
     * Parses the code, so UNKNOWN yields -1 and fromInt of the result returns the same constant.
     */
    public int getIntValue() {
        return Integer.parseInt(this.code);
    }

    static {
        SyncMode[] values = values();
        for (SyncMode mode : values) {
            byCode.put(mode.code, mode);
        }
    }
}
