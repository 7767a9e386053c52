package app.model;

import android.app.admin.DevicePolicyManager;
import android.util.SparseArray;

/**
 * Storage encryption state; the value is DevicePolicyManager.ENCRYPTION_STATUS_*.
 */
public enum PolicyState {
    NOT_SUPPORTED(DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED),
    INACTIVE(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE),
    ACTIVATING(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING),
    ACTIVE(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE),
    ACTIVE_DEFAULT_KEY(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY),
    ACTIVE_PER_USER(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER);

    private static final SparseArray<PolicyState> valueMap = new SparseArray<>();

    static {
        for (PolicyState s : PolicyState.values()) {
            PolicyState.valueMap.put(s.value, s);
        }
    }

    private final int value;

    PolicyState(int value) {
        this.value = value;
    }

    /**
     * Unmatched values return NOT_SUPPORTED.
     */
    public static PolicyState fromValue(int value) {
        return PolicyState.valueMap.get(value, PolicyState.NOT_SUPPORTED);
    }

    public static PolicyState fromPlatformValue(int value) {
        return fromValue(value);
    }

    public String getCode() {
        return String.valueOf(this.value);
    }
}
