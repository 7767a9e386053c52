/*
 * Converts task statuses to and from string codes, which skip "0" and "1".
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum TaskStatus {
    UNKNOWN("-1"),
    IN_PROGRESS("2"),
    COMPLETED("3"),
    FAILED("4"),
    ACCEPTED_BY_DEVICE("5");

    private static final Map<String, TaskStatus> codeMap = new HashMap<>();

    static {
        for (TaskStatus status : TaskStatus.values()) {
            TaskStatus.codeMap.put(status.code, status);
        }
    }

    private final String code;

    TaskStatus(String code) {
        this.code = code;
    }

    /**
     * Returns UNKNOWN for "-1", for null and for any unlisted code such as "1", while "5" gives
     * ACCEPTED_BY_DEVICE.
     */
    public static TaskStatus fromCode(String code) {
        return TaskStatus.codeMap.containsKey(code) ? TaskStatus.codeMap.get(code)
                : TaskStatus.UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }
}
