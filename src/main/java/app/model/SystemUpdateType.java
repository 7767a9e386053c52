package app.model;

import android.app.admin.SystemUpdatePolicy;

import java.util.HashMap;
import java.util.Map;

/**
 * System update policy type; the code is SystemUpdatePolicy.TYPE_* as decimal text.
 */
public enum SystemUpdateType {
    AUTOMATIC(SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC),
    WINDOWED(SystemUpdatePolicy.TYPE_INSTALL_WINDOWED),
    POSTPONE(SystemUpdatePolicy.TYPE_POSTPONE),
    UNKNOWN(-1);

    private static final Map<String, SystemUpdateType> codeMap = new HashMap<>();

    static {
        for (SystemUpdateType t : SystemUpdateType.values()) {
            SystemUpdateType.codeMap.put(t.getCode(), t);
        }
    }

    private final int value;

    SystemUpdateType(int value) {
        this.value = value;
    }

    /**
     * Null or unmatched values return UNKNOWN.
     */
    public static SystemUpdateType fromValue(String value) {
        return SystemUpdateType.codeMap.containsKey(value) ? SystemUpdateType.codeMap.get(value)
                : SystemUpdateType.UNKNOWN;
    }

    public String getCode() {
        return String.valueOf(this.value);
    }
}
