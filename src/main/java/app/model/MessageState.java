package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * State of a notification message shown to the user; stored as its code.
 */
public enum MessageState {
    UNKNOWN("0"),
    NOTIFICATION_CREATED("1"),
    ACKNOWLEDGED("2");

    private static final Map<String, MessageState> codeMap = new HashMap<>();

    static {
        for (MessageState e : MessageState.values()) {
            MessageState.codeMap.put(e.code, e);
        }
    }

    private final String code;

    MessageState(String code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return UNKNOWN.
     */
    public static MessageState fromCode(String code) {
        return MessageState.codeMap.containsKey(code) ? MessageState.codeMap.get(code) : MessageState.UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }
}
