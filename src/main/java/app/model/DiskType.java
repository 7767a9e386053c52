package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Storage kinds reported in the inventory (Disk/@Type).
 */
public enum DiskType {
    INTERNAL("0"),
    EXTERNAL("1");

    private static final Map<String, DiskType> codeMap = new HashMap<>();

    static {
        for (DiskType e : DiskType.values()) {
            DiskType.codeMap.put(e.code, e);
        }
    }

    private final String code;

    DiskType(String code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return INTERNAL.
     */
    public static DiskType fromCode(String code) {
        return DiskType.codeMap.containsKey(code) ? DiskType.codeMap.get(code) : DiskType.INTERNAL;
    }

    public String getCode() {
        return this.code;
    }
}
