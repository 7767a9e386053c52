package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of a certificate deployment. The message code is the decimal text of the value stored
 * in the database, so the two always agree.
 */
public enum DeploymentStatus {
    UNKNOWN(0),
    COMPLETED(1),
    FAILED(2);

    private static final Map<Integer, DeploymentStatus> valueMap = new HashMap<>();

    static {
        for (DeploymentStatus s : DeploymentStatus.values()) {
            DeploymentStatus.valueMap.put(s.value, s);
        }
    }

    private final int value;

    DeploymentStatus(int value) {
        this.value = value;
    }

    /**
     * Null or unmatched values return UNKNOWN.
     */
    public static DeploymentStatus fromValue(Integer value) {
        return DeploymentStatus.valueMap.containsKey(value) ? DeploymentStatus.valueMap.get(value)
                : DeploymentStatus.UNKNOWN;
    }

    /**
     * Null, non-numeric or unmatched codes return UNKNOWN.
     */
    public static DeploymentStatus fromCode(String code) {
        try {
            return code == null ? DeploymentStatus.UNKNOWN : fromValue(Integer.valueOf(code.trim()));
        } catch (NumberFormatException e) {
            return DeploymentStatus.UNKNOWN;
        }
    }

    public int getValue() {
        return this.value;
    }

    public String getCode() {
        return String.valueOf(this.value);
    }
}
