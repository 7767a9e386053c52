/*
 * Maps string process status codes to constants and back through fromCode and getCode.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum ProcessStatus {
    UNKNOWN("-1"),
    IN_PROGRESS("2"),
    COMPLETED("3"),
    FAILED("4"),
    ACCEPTED_BY_DEVICE("5"),
    WAITING_FOR_PERMISSIONS("11");

    private static final Map byCode = new HashMap();
    private final String code;

    private ProcessStatus(String code) {
        this.code = code;
    }

    /**
     * Codes 0, 1 and 6 to 10 belong to no constant, so they, null and any unlisted string return
     * UNKNOWN; "11" returns WAITING_FOR_PERMISSIONS.
     */
    public static ProcessStatus fromCode(String code) {
        return byCode.containsKey(code) ? (ProcessStatus)byCode.get(code) : UNKNOWN;
    }

    public final String getCode() {
        return this.code;
    }

    static {
        ProcessStatus[] statuses;
        int count = (statuses = values()).length;

        for(int index = 0; index < count; ++index) {
            ProcessStatus status = statuses[index];
            byCode.put(status.code, status);
        }

    }
}
