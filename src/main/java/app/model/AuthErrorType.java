/*
 * Maps string codes "0" to "3" to authentication error categories.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum AuthErrorType {
    UNKNOWN("0"),
    AUTHENTICATION_ERROR("1"),
    RETRYABLE_ERROR("2"),
    NON_RETRYABLE_ERROR("3");

    private static final Map byCode = new HashMap();
    private final String code;

    private AuthErrorType(String code) {
        this.code = code;
    }

    /**
     * Exact string match against byCode; anything else, null included, comes back as UNKNOWN,
     * which is also what "0" maps to.
     */
    public static AuthErrorType fromCode(String code) {
        return byCode.containsKey(code) ? (AuthErrorType)byCode.get(code) : UNKNOWN;
    }

    static {
        AuthErrorType[] values = values();
        for (AuthErrorType errorType : values) {
            byCode.put(errorType.code, errorType);
        }
    }
}
