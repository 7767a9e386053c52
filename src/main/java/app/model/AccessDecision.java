/*
 * Maps the string codes "-1", "1" and "2" to access decisions, with UNKNOWN as the fallback for
 * any other code.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum AccessDecision {
    UNKNOWN("-1"),
    ALLOWED("1"),
    DENIED("2");

    private static final Map byCode = new HashMap();
    private final String code;

    private AccessDecision(String code) {
        this.code = code;
    }

    /**
     * A null or unlisted code such as "3" finds no key in byCode and yields UNKNOWN.
     */
    public static AccessDecision fromCode(String code) {
        return byCode.containsKey(code) ? (AccessDecision) byCode.get(code) : UNKNOWN;
    }
    static {
        AccessDecision[] decisions = values();
        for (AccessDecision decision : decisions) {
            byCode.put(decision.code, decision);
        }
    }
}
