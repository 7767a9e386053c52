/*
 * Represents check-in intervals whose string code is the interval in minutes, with negative codes
 * for NEVER and AUTOMATIC_PUSH, and converts between minutes, codes and constants.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum CheckInInterval {
    UNKNOWN("0"),
    AUTOMATIC_PUSH("-2"),
    NEVER("-1"),
    FIVE_MINUTES("5"),
    TEN_MINUTES("10"),
    FIFTEEN_MINUTES("15"),
    HALF_HOUR("30"),
    ONE_HOUR("60"),
    FOUR_HOURS("240"),
    TWELVE_HOURS("720");

    private static final Map byCode = new HashMap();
    private final String code;

    private CheckInInterval(String code) {
        this.code = code;
    }

    /**
     * Formats the int as a decimal string and reuses the code table, so 30 gives HALF_HOUR, -2
     * gives AUTOMATIC_PUSH and 45 gives UNKNOWN.
     */
    public static CheckInInterval fromMinutes(int minutes) {
        var key = String.valueOf(minutes);
        return byCode.containsKey(key) ? (CheckInInterval)byCode.get(key) : UNKNOWN;
    }

    public static CheckInInterval fromCode(String code) {
        return byCode.containsKey(code) ? (CheckInInterval)byCode.get(code) : UNKNOWN;
    }

    /**
     * Parses the code back to an int, so UNKNOWN returns 0, NEVER -1 and TWELVE_HOURS 720;
     * fromMinutes of that result returns the same constant.
     */
    public int getMinutes() {
        return Integer.parseInt(this.code);
    }
    static {
        CheckInInterval[] values = values();
        for (CheckInInterval interval : values) {
            byCode.put(interval.code, interval);
        }
    }
}
