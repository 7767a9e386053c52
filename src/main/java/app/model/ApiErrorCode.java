/*
 * Turns string error codes into ApiErrorCode constants, covering one group numbered 1 to 5 and
 * another numbered 101 to 107, with UNKNOWN at "0".
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum ApiErrorCode {
    UNKNOWN("0"),
    MISSING_AUTH_HEADERS("1"),
    AUTH_KEY_EXPIRED("2"),
    AUTH_KEY_ALREADY_USED("3"),
    AUTHENTICATION_FAILED("4"),
    REGISTRATION_INCOMPLETE("5"),
    AUTOGENERATION_INCOMPLETE("101"),
    STATUS_UPDATE_FAILED("102"),
    INVALID_REQUEST("103"),
    CLEAR_CLIENT_SETTINGS("104"),
    MISSING_IDENTIFIERS("105"),
    MISSING_RESET_PASSWORD_TOKEN("106"),
    DUPLICATE_CLIENT("107");

    private static final Map byCode = new HashMap();
    private final String code;

    private ApiErrorCode(String code) {
        this.code = code;
    }

    /**
     * Matches the whole string, so "101" yields AUTOGENERATION_INCOMPLETE while "6", "100", "0101"
     * or null yield UNKNOWN.
     */
    public static ApiErrorCode fromCode(String code) {
        return byCode.containsKey(code) ? (ApiErrorCode)byCode.get(code) : UNKNOWN;
    }

    static {
        ApiErrorCode[] errors = values();
        for (ApiErrorCode error : errors) {
            byCode.put(error.code, error);
        }
    }
}
