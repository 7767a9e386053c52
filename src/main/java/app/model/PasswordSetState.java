package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether a device password is set (inventory value).
 */
public enum PasswordSetState {
    UNKNOWN("0"),
    YES("1"),
    NO("2");

    private static final Map<String, PasswordSetState> codeMap = new HashMap<>();

    static {
        for (PasswordSetState e : PasswordSetState.values()) {
            PasswordSetState.codeMap.put(e.code, e);
        }
    }

    private final String code;

    PasswordSetState(String code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return UNKNOWN.
     */
    public static PasswordSetState fromCode(String code) {
        return PasswordSetState.codeMap.containsKey(code) ? PasswordSetState.codeMap.get(code) : PasswordSetState.UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }
}
