/*
 * Maps integer codes -1 to 2 to permission grant states and exposes each state's code; each
 * constant also carries a display label.
 */
package app.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum PermissionGrant {
    UNKNOWN(-1, "Unknown"),
    DEFAULT(0, "Default"),
    GRANTED(1, "Granted"),
    DENIED(2, "Denied");

    private static final SparseArray byCode = new SparseArray();
    private static final Map byLabel = new HashMap();
    private final int code;
    private final String label;

    private PermissionGrant(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Returns UNKNOWN for any code outside 0 to 2, e.g. 3 or -5, through SparseArray's default
     * argument; -1 maps to UNKNOWN as its own code.
     */
    public static PermissionGrant fromCode(int code) {
        return (PermissionGrant)byCode.get(code, UNKNOWN);
    }

    /**
     * Inverse of fromCode: fromCode(GRANTED.getCode()) is GRANTED, since codes are unique across
     * constants.
     */
    public final int getCode() {
        return this.code;
    }

    static {
        PermissionGrant[] grants;
        int count = (grants = values()).length;

        for(int index = 0; index < count; ++index) {
            PermissionGrant grant = grants[index];
            byCode.put(grant.code, grant);
            byLabel.put(grant.label, grant);
        }

    }
}
