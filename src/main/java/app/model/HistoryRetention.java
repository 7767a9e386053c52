/*
 * Selects a history retention period from a day value, falling back to TWO_WEEKS, since this enum
 * has no UNKNOWN constant to return.
 */
package app.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum HistoryRetention {
    ALL("0", 0),
    TWO_WEEKS("4", 4),
    ONE_MONTH("5", 5),
    THREE_MONTHS("6", 6),
    SIX_MONTHS("7", 7);

    private static final Map byCode = new HashMap();
    private static final SparseArray byDays;
    private final String code;
    private final int days;

    private HistoryRetention(String code, int days) {
        this.code = code;
        this.days = days;
    }

    /**
     * Any value other than 0, 4, 5, 6 or 7 returns TWO_WEEKS, so fromDays(3) and fromDays(30) both
     * yield TWO_WEEKS, while fromDays(0) yields ALL.
     */
    public static HistoryRetention fromDays(int days) {
        return (HistoryRetention)byDays.get(days, TWO_WEEKS);
    }

    public int getDays() {
        return this.days;
    }

    static {
        HistoryRetention[] retentions;
        int count = (retentions = values()).length;

        int index;
        for(index = 0; index < count; ++index) {
            HistoryRetention retention = retentions[index];
            byCode.put(retention.code, retention);
        }

        // Static fields are initialised after the enum constants, so the constructor cannot
        // register constants and both tables are filled here instead.
        byDays = new SparseArray();
        count = (retentions = values()).length;

        for(index = 0; index < count; ++index) {
            HistoryRetention retention;
            byDays.put((retention = retentions[index]).days, retention);
        }

    }
}
