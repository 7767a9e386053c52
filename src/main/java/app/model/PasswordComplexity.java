package app.model;

import android.app.admin.DevicePolicyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Password complexity requirement: server code and DevicePolicyManager.PASSWORD_COMPLEXITY_*
 * value. UNKNOWN has no platform value.
 */
public enum PasswordComplexity {
    NONE("0", DevicePolicyManager.PASSWORD_COMPLEXITY_NONE),
    LOW("1", DevicePolicyManager.PASSWORD_COMPLEXITY_LOW),
    MEDIUM("2", DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM),
    HIGH("3", DevicePolicyManager.PASSWORD_COMPLEXITY_HIGH),
    UNKNOWN("-1", -1);

    private static final Map<String, PasswordComplexity> codeMap = new HashMap<>();
    private static final Map<Integer, PasswordComplexity> platformMap = new HashMap<>();

    static {
        for (PasswordComplexity c : PasswordComplexity.values()) {
            PasswordComplexity.codeMap.put(c.code, c);
            if (c != UNKNOWN) {
                PasswordComplexity.platformMap.put(c.platformValue, c);
            }
        }
    }

    private final String code;
    private final int platformValue;

    PasswordComplexity(String code, int platformValue) {
        this.code = code;
        this.platformValue = platformValue;
    }

    /**
     * Null or unmatched codes return UNKNOWN.
     */
    public static PasswordComplexity fromCode(String code) {
        return PasswordComplexity.codeMap.containsKey(code) ? PasswordComplexity.codeMap.get(code)
                : PasswordComplexity.UNKNOWN;
    }

    public static PasswordComplexity fromPlatformValue(int value) {
        return PasswordComplexity.platformMap.containsKey(value) ? PasswordComplexity.platformMap.get(value)
                : PasswordComplexity.UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }

    public int toPlatformValue() {
        return this.platformValue;
    }
}
