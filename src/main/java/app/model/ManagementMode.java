package app.model;

/**
 * How the client administers the device. The ordinal is sent to the server in the
 * Android-DeviceOwnerType header, so the declaration order must not change.
 */
public enum ManagementMode {
    NORMAL("Device administrator"),
    DEVICE_OWNER("Device owner"),
    PROFILE_OWNER("Profile owner"),
    WORK_PROFILE_ON_COD("Work profile on company-owned device"),
    UNKNOWN("Unknown");

    private final String displayName;

    ManagementMode(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The header value: the ordinal as decimal text.
     */
    public String getValue() {
        return String.valueOf(ordinal());
    }

    public String getDisplayName() {
        return this.displayName;
    }
}
