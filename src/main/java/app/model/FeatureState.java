/*
 * Names the state of a device feature and fixes a string code to each state, but exposes only the
 * constant-to-code direction, through getCode.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum FeatureState {
    UNKNOWN("0"),
    NOT_SUPPORTED("1"),
    DISABLED("2"),
    ENABLED("3");

    private static final Map<String, FeatureState> codeMap = new HashMap<>();

    static {
        for (FeatureState featureState : FeatureState.values()) {
            FeatureState.codeMap.put(featureState.code, featureState);
        }
    }

    private final String code;

    FeatureState(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
