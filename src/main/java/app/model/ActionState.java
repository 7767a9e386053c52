/*
 * Maps each action state to an int value and a string code and back. fromValue and fromCode search
 * two independent tables, so the same digit can name different constants: fromValue(3) gives
 * DIALOG_ACCEPTED, while fromCode("3") gives COMPLETED.
 */
package app.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum ActionState {
    UNKNOWN(0x0000, "0"),
    NOTIFICATION_SHOWN(0x0001, "-1"),
    DIALOG_SHOWN(0x0002, "-2"),
    DIALOG_ACCEPTED(0x0003, "-3"),
    COMPLETED(0x0004, "3"),
    FAILED(0x0005, "4");

    /**
     * Both lookup tables are filled once, in the static block below, and any int or code absent
     * from them resolves to UNKNOWN.
     */
    private static final SparseArray<ActionState> valueMap = new SparseArray<>();
    private static final Map<String, ActionState> codeMap = new HashMap<>();

    static {
        for (ActionState a : ActionState.values()) {
            ActionState.valueMap.put(a.value, a);
            ActionState.codeMap.put(a.code, a);
        }
    }

    private final int value;
    private final String code;

    ActionState(int value, String code) {
        this.value = value;
        this.code = code;
    }

    public static ActionState fromValue(int value) {
        return ActionState.valueMap.get(value, ActionState.UNKNOWN);
    }

    public static ActionState fromCode(String code) {
        return ActionState.codeMap.containsKey(code) ? ActionState.codeMap.get(code)
                : ActionState.UNKNOWN;
    }

    public final String getCode() {
        return this.code;
    }

    public final int getValue() {
        return this.value;
    }
}
