/*
 * Uses the same integer codes -1 to 2 as PermissionGrant for permission prompt modes, but with its
 * own labels such as "Prompt", "Grant" and "Deny".
 */
package app.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum PermissionPromptMode {
    UNKNOWN(-1, "Unknown"),
    DEFAULT(0, "Prompt"),
    GRANTED(1, "Grant"),
    DENIED(2, "Deny");

    private static final SparseArray byCode = new SparseArray();
    private static final Map byLabel = new HashMap();
    private final int code;
    private final String label;

    private PermissionPromptMode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Codes absent from byCode, such as 5, fall back to UNKNOWN; 0 yields DEFAULT, whose label is
     * "Prompt".
     */
    public static PermissionPromptMode fromCode(int code) {
        return (PermissionPromptMode)byCode.get(code, UNKNOWN);
    }

    /**
     * Returns the same int that fromCode accepts, so a mode can be stored as an int and restored.
     */
    public final int getCode() {
        return this.code;
    }

    static {
        PermissionPromptMode[] modes;
        int count = (modes = values()).length;

        for(int index = 0; index < count; ++index) {
            PermissionPromptMode mode = modes[index];
            byCode.put(mode.code, mode);
            byLabel.put(mode.label, mode);
        }

    }
}
