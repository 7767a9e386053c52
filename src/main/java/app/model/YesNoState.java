package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Yes/no answer of an inventory item that the device may not support.
 */
public enum YesNoState {
    NOT_SUPPORTED("0"),
    YES("1"),
    NO("2");

    private static final Map<String, YesNoState> codeMap = new HashMap<>();

    static {
        for (YesNoState e : YesNoState.values()) {
            YesNoState.codeMap.put(e.code, e);
        }
    }

    private final String code;

    YesNoState(String code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return NOT_SUPPORTED.
     */
    public static YesNoState fromCode(String code) {
        return YesNoState.codeMap.containsKey(code) ? YesNoState.codeMap.get(code) : YesNoState.NOT_SUPPORTED;
    }

    public String getCode() {
        return this.code;
    }
}
