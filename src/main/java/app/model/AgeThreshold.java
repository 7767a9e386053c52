/*
 * Resolves age thresholds from a day value; each constant carries a string code and an int days
 * value, and the static block fills one lookup table per field once all constants exist.
 */
package app.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum AgeThreshold {
    UNKNOWN("0", -1),
    ONE_DAY("1", 1),
    THREE_DAYS("2", 2),
    ONE_WEEK("3", 3),
    TWO_WEEKS("4", 4),
    ONE_MONTH("5", 5);

    private static final Map byCode = new HashMap();
    private static final SparseArray byDays;
    private final String code;
    private final int days;

    private AgeThreshold(String code, int days) {
        this.code = code;
        this.days = days;
    }

    /**
     * Looks up days in byDays, so fromDays(3) gives ONE_WEEK, while 0, 7 or anything outside -1 to
     * 5 gives UNKNOWN, as does -1, UNKNOWN's own days value.
     */
    public static AgeThreshold fromDays(int days) {
        return (AgeThreshold)byDays.get(days, UNKNOWN);
    }

    public int getDays() {
        return this.days;
    }

    static {
        AgeThreshold[] thresholds;
        int count = (thresholds = values()).length;

        int index;
        for(index = 0; index < count; ++index) {
            AgeThreshold threshold = thresholds[index];
            byCode.put(threshold.code, threshold);
        }

        // byDays is assigned here rather than at its declaration, and this block finishes before
        // any fromDays call can read it.
        byDays = new SparseArray();
        count = (thresholds = values()).length;

        for(index = 0; index < count; ++index) {
            AgeThreshold threshold;
            byDays.put((threshold = thresholds[index]).days, threshold);
        }

    }
}
