package app.model;

/**
 * The server's wipe option bits; BasePolicyController maps them to DevicePolicyManager.WIPE_*.
 */
public enum EuiccWipeFlag {
    NONE(0),
    WIPE_EXTERNAL_STORAGE(0x01),
    WIPE_RESET_PROTECTION_DATA(0x02),
    WIPE_EUICC(0x04),
    SILENTLY(0x08);

    private final int value;

    EuiccWipeFlag(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return this.value;
    }

    /**
     * True when this flag's bit is set in aFlags. NONE is never set.
     */
    public boolean isSet(int aFlags) {
        return this.value != 0 && (aFlags & this.value) == this.value;
    }
}
