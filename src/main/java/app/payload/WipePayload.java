package app.payload;

import app.security.SecurityAction;

/**
 * WIPE: the DevicePolicyManager wipe flags to use, or null for none.
 */
public class WipePayload extends SecurityAction {
    private final Integer flags;

    public WipePayload(Integer aFlags) {
        flags = aFlags;
    }

    public Integer getFlags() {
        return flags;
    }
}
