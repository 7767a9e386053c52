/*
 * Pairs SIM states with a string code and an int value that run in different orders; incoming ints
 * go through fromValue and outgoing codes through getCode.
 */
package app.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum SimState {
    UNKNOWN("0", 0x0000),
    NETWORK_LOCKED("1", 0x0004),
    PIN_REQUIRED("2", 0x0002),
    PUK_REQUIRED("3", 0x0003),
    READY("4", 0x0005),
    ABSENT("5", 0x0001);

    private static final Map<String, SimState> codeMap = new HashMap<>();
    private static final SparseArray<SimState> valueMap = new SparseArray<>();

    static {
        for (SimState s : SimState.values()) {
            SimState.codeMap.put(s.code, s);
        }

        for (SimState s : SimState.values()) {
            SimState.valueMap.put(s.value, s);
        }
    }

    private final String code;
    private final int value;

    SimState(String code, int value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Each value from 0 to 5 maps to a constant, so 5 gives READY with code "4" and 1 gives ABSENT
     * with code "5", and anything else returns UNKNOWN.
     */
    public static SimState fromValue(int value) {
        return SimState.valueMap.get(value, SimState.UNKNOWN);
    }

    public String getCode() {
        return this.code;
    }
}
