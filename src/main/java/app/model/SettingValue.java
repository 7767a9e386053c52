/*
 * Maps string setting codes "-1" to "5" to setting values and back through fromCode and getCode.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum SettingValue {
    UNKNOWN("-1"),
    NOT_SET("0"),
    ALLOW("1"),
    DENY("2"),
    ENABLED("3"),
    DISABLED("4"),
    XMLDATA("5");

    private static final Map byCode = new HashMap();
    private final String code;

    SettingValue(String code) {
        this.code = code;
    }

    /**
     * Null or any string without an exact match, such as "6", returns UNKNOWN, the same constant
     * "-1" maps to.
     */
    public static SettingValue fromCode(String code) {
        return byCode.containsKey(code) ? (SettingValue)byCode.get(code) : UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }

    static {
        SettingValue[] values = values();
        for (SettingValue value : values) {
            byCode.put(value.code, value);
        }
    }
}
