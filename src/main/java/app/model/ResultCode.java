/*
 * Pairs each result constant with an int code and a string label, and resolves either form back to
 * a constant.
 */
package app.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum ResultCode {
    UNKNOWN(0, "0"),
    /**
     * Code and label differ only here: fromCode(3) gives IN_PROGRESS, while fromLabel("3") gives
     * UNKNOWN and fromLabel("-3") gives IN_PROGRESS.
     */
    IN_PROGRESS(3, "-3"),
    COMPLETED(4, "4"),
    FAILED(5, "5"),
    WAITING_FOR_PERMISSION(9, "9");

    private static final SparseArray byCode = new SparseArray();
    private static final Map byLabel = new HashMap();
    private final int code;
    private final String label;

    private ResultCode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static ResultCode fromCode(int code) {
        return (ResultCode)byCode.get(code, UNKNOWN);
    }

    /**
     * Null or unlisted labels return UNKNOWN, which also owns label "0".
     */
    public static ResultCode fromLabel(String label) {
        return byLabel.containsKey(label) ? (ResultCode)byLabel.get(label) : UNKNOWN;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getCode() {
        return this.code;
    }

    static {
        ResultCode[] results = values();

        for(ResultCode result : results) {
            byCode.put(result.code, result);
            byLabel.put(result.label, result);
        }

    }
}
