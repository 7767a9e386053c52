/*
 * Bit flags for display options that hasFlag tests against a combined int: flag 6 matches both
 * non-zero options, and NONE, being 0, matches any flag.
 */
package app.model;

public enum DisplayOption {
    NONE(0x0000),
    DISPLAY_DEVICE_ID(0x0002),
    DISPLAY_APPS_ALPHABETICALLY(0x0004);

    private final int value;

    DisplayOption(int value) {
        this.value = value;
    }

    public boolean hasFlag(int flag) {
        return (flag & this.getValue()) == this.getValue();
    }

    public int getValue() {
        return this.value;
    }
}
