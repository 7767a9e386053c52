/*
 * Translates activation state codes between string form and enum constants in both directions,
 * through fromCode and getCode.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum ActivationState {
    UNKNOWN("0"),
    INACTIVE("1"),
    INACTIVE_WAITING_FOR_ACK("2"),
    ACTIVE_WAITING_FOR_ACK("4"),
    ACTIVE("5"),
    INACTIVE_NOTIFICATION_SHOWN("6");

    private static final Map byCode = new HashMap();
    private final String code;

    private ActivationState(String code) {
        this.code = code;
    }

    /**
     * Code "3" belongs to no constant, so it falls through to UNKNOWN like null or any other
     * unlisted string; UNKNOWN's own code "0" maps back to UNKNOWN too.
     */
    public static ActivationState fromCode(String code) {
        return byCode.containsKey(code) ? (ActivationState)byCode.get(code) : UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }

    static {
        ActivationState[] values = values();
        for (ActivationState state : values) {
            byCode.put(state.code, state);
        }
    }
}
