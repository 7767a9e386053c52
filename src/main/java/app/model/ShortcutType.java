package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Kind of a home-screen shortcut; the value is a decimal string.
 */
public enum ShortcutType {
    UNKNOWN("0"),
    APPLICATION("1"),
    WEBSITE("2");

    private static final Map<String, ShortcutType> codeMap = new HashMap<>();

    static {
        for (ShortcutType e : ShortcutType.values()) {
            ShortcutType.codeMap.put(e.code, e);
        }
    }

    private final String code;

    ShortcutType(String code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return UNKNOWN.
     */
    public static ShortcutType fromCode(String code) {
        return ShortcutType.codeMap.containsKey(code) ? ShortcutType.codeMap.get(code) : ShortcutType.UNKNOWN;
    }

    public String getValue() {
        return this.code;
    }

    public String getCode() {
        return this.code;
    }
}
