package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Network kinds reported in the inventory.
 */
public enum NetworkType {
    UNKNOWN("0");

    private static final Map<String, NetworkType> codeMap = new HashMap<>();

    static {
        for (NetworkType e : NetworkType.values()) {
            NetworkType.codeMap.put(e.code, e);
        }
    }

    private final String code;

    NetworkType(String code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return UNKNOWN.
     */
    public static NetworkType fromCode(String code) {
        return NetworkType.codeMap.containsKey(code) ? NetworkType.codeMap.get(code) : NetworkType.UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }
}
