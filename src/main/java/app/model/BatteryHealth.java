/*
 * Pairs each battery health state with an outgoing string code and an incoming int value, and the
 * two follow different orders.
 */
package app.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum BatteryHealth {
    UNKNOWN("0", 0x0001),
    COLD("1", 0x0007),
    DEAD("2", 0x0004),
    GOOD("3", 0x0002),
    OVER_VOLTAGE("4", 0x0005),
    OVERHEAT("5", 0x0003),
    UNSPECIFIED("6", 0x0006);

    private static final Map<String, BatteryHealth> codeMap = new HashMap<>();
    private static final SparseArray<BatteryHealth> valueMap = new SparseArray<>();

    static {
        for (BatteryHealth b : BatteryHealth.values()) {
            BatteryHealth.codeMap.put(b.code, b);
        }

        for (BatteryHealth b : BatteryHealth.values()) {
            BatteryHealth.valueMap.put(b.value, b);
        }
    }

    private final String code;
    private final int value;

    BatteryHealth(String code, int value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Looks the value up in valueMap: 2 gives GOOD, whose getCode() is "3", while 1 and any
     * unlisted value such as 0 both give UNKNOWN.
     */
    public static BatteryHealth fromValue(int value) {
        return BatteryHealth.valueMap.get(value, BatteryHealth.UNKNOWN);
    }

    public String getCode() {
        return this.code;
    }
}
