/*
 * Bit flags that hasFlag tests against a combined int: 0x0028 matches FACTORY_RESET and SAFEBOOT
 * but not ADD_USER, and UNKNOWN, being 0, matches any flag.
 */
package app.model;

public enum UserRestrictionFlag {
    UNKNOWN(0x0000),
    ADD_USER(0x0002),
    ADJUST_VOLUME(0x0004),
    FACTORY_RESET(0x0008),
    MOUNT_MEDIA(0x0010),
    SAFEBOOT(0x0020),
    SCREEN_SLEEP(0x0040),
    ERROR_DIALOGS(0x0080);

    private final int value;

    UserRestrictionFlag(int value) {
        this.value = value;
    }

    public boolean hasFlag(int flag) {
        return (flag & this.getValue()) == this.getValue();
    }

    public int getValue() {
        return this.value;
    }
}
