package app.model;

import android.app.admin.DevicePolicyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Password quality requirement: server code and DevicePolicyManager.PASSWORD_QUALITY_* value.
 * UNKNOWN has no platform value.
 */
public enum PasswordQuality {
    UNSPECIFIED("0", DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, 8),
    SOMETHING("1", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, 8),
    NUMERIC("2", DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, 8),
    ALPHABETIC("3", DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, 8),
    ALPHANUMERIC("4", DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, 8),
    COMPLEX("5", DevicePolicyManager.PASSWORD_QUALITY_COMPLEX, 11),
    UNKNOWN("-1", -1, 0);

    private static final Map<String, PasswordQuality> codeMap = new HashMap<>();
    private static final Map<Integer, PasswordQuality> platformMap = new HashMap<>();

    static {
        for (PasswordQuality q : PasswordQuality.values()) {
            PasswordQuality.codeMap.put(q.code, q);
            if (q != UNKNOWN) {
                PasswordQuality.platformMap.put(q.platformValue, q);
            }
        }
    }

    private final String code;
    private final int platformValue;
    private final int requiredApiLevel;

    PasswordQuality(String code, int platformValue, int requiredApiLevel) {
        this.code = code;
        this.platformValue = platformValue;
        this.requiredApiLevel = requiredApiLevel;
    }

    /**
     * Null or unmatched codes return UNKNOWN.
     */
    public static PasswordQuality fromCode(String code) {
        return PasswordQuality.codeMap.containsKey(code) ? PasswordQuality.codeMap.get(code)
                : PasswordQuality.UNKNOWN;
    }

    /**
     * Platform qualities this enum does not know (e.g. biometric) return UNKNOWN.
     */
    public static PasswordQuality fromPlatformValue(int value) {
        return PasswordQuality.platformMap.containsKey(value) ? PasswordQuality.platformMap.get(value)
                : PasswordQuality.UNKNOWN;
    }

    /**
     * The strongest quality below aQuality that the running platform knows.
     */
    public static PasswordQuality getFallback(PasswordQuality aQuality) {
        return aQuality == COMPLEX ? ALPHANUMERIC : aQuality;
    }

    public String getCode() {
        return this.code;
    }

    public int getPlatformValue() {
        return this.platformValue;
    }

    public int getRequiredApiLevel() {
        return this.requiredApiLevel;
    }
}
