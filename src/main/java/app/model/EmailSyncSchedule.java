package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Security of the incoming and outgoing mail connection (policy code).
 */
public enum EmailSyncSchedule {
    UNKNOWN("0"),
    NONE("1"),
    SSL("2"),
    TLS("3");

    private static final Map<String, EmailSyncSchedule> codeMap = new HashMap<>();

    static {
        for (EmailSyncSchedule e : EmailSyncSchedule.values()) {
            EmailSyncSchedule.codeMap.put(e.code, e);
        }
    }

    private final String code;

    EmailSyncSchedule(String code) {
        this.code = code;
    }

    /**
     * Null or unmatched codes return UNKNOWN.
     */
    public static EmailSyncSchedule fromCode(String code) {
        return EmailSyncSchedule.codeMap.containsKey(code) ? EmailSyncSchedule.codeMap.get(code) : EmailSyncSchedule.UNKNOWN;
    }

    public String getCode() {
        return this.code;
    }
}
