package app.model;

import android.app.admin.SystemUpdateInfo;

/**
 * Whether a pending system update is a security patch (SystemUpdateInfo.SECURITY_PATCH_STATE_*).
 */
public enum SecurityPatchLevel {
    UNKNOWN(SystemUpdateInfo.SECURITY_PATCH_STATE_UNKNOWN),
    FALSE(SystemUpdateInfo.SECURITY_PATCH_STATE_FALSE),
    TRUE(SystemUpdateInfo.SECURITY_PATCH_STATE_TRUE);

    private final int value;

    SecurityPatchLevel(int value) {
        this.value = value;
    }

    /**
     * Unmatched values return UNKNOWN.
     */
    public static SecurityPatchLevel fromValue(int value) {
        for (SecurityPatchLevel l : SecurityPatchLevel.values()) {
            if (l.value == value) {
                return l;
            }
        }
        return SecurityPatchLevel.UNKNOWN;
    }

    public String getCode() {
        return String.valueOf(this.value);
    }
}
