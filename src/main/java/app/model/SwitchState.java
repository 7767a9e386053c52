/*
 * Converts switch states between constants and the string codes "0" to "3".
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum SwitchState {
    UNKNOWN("0"),
    ENABLED("1"),
    DISABLED("2"),
    NOT_SUPPORTED("3");

    private static final Map<String, SwitchState> codeMap = new HashMap<>();

    static {
        for (SwitchState s : SwitchState.values()) {
            SwitchState.codeMap.put(s.code, s);
        }
    }

    private final String code;

    SwitchState(String code) {
        this.code = code;
    }

    /**
     * Unrecognised codes and null return UNKNOWN, the same result as UNKNOWN's own code "0": "4"
     * gives UNKNOWN, while "3" gives NOT_SUPPORTED.
     */
    public static SwitchState fromCode(String code) {
        return SwitchState.codeMap.containsKey(code) ? SwitchState.codeMap.get(code)
                : SwitchState.UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }
}
