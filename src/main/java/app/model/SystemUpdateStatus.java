package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether a system update is waiting (inventory value).
 */
public enum SystemUpdateStatus {
    UP_TO_DATE("0"),
    UPDATE_AVAILABLE("1");

    private static final Map<String, SystemUpdateStatus> codeMap = new HashMap<>();

    static {
        for (SystemUpdateStatus e : SystemUpdateStatus.values()) {
            SystemUpdateStatus.codeMap.put(e.code, e);
        }
    }

    private final String code;

    SystemUpdateStatus(String code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return UP_TO_DATE.
     */
    public static SystemUpdateStatus fromCode(String code) {
        return SystemUpdateStatus.codeMap.containsKey(code) ? SystemUpdateStatus.codeMap.get(code) : SystemUpdateStatus.UP_TO_DATE;
    }

    public String getCode() {
        return this.code;
    }
}
