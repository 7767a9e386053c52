package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Which password a password-policy screen asks for; passed as an intent extra.
 */
public enum PasswordTarget {
    DEVICE("0"),
    PROFILE("1");

    private static final Map<String, PasswordTarget> codeMap = new HashMap<>();

    static {
        for (PasswordTarget e : PasswordTarget.values()) {
            PasswordTarget.codeMap.put(e.code, e);
        }
    }

    private final String code;

    PasswordTarget(String code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return DEVICE.
     */
    public static PasswordTarget fromString(String code) {
        return PasswordTarget.codeMap.containsKey(code) ? PasswordTarget.codeMap.get(code) : PasswordTarget.DEVICE;
    }

    public String getCode() {
        return this.code;
    }
}
