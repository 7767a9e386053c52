/*
 * Maps integer codes -1 through 3 to account scope constants through an Android SparseArray keyed
 * by int.
 */
package app.model;

import android.util.SparseArray;

public enum AccountScope {
    UNKNOWN(-1),
    NOT_SET(0),
    DISABLED(1),
    CURRENT_ACCOUNTS(2),
    PREDEFINED_ACCOUNTS(3);

    private static final SparseArray byCode = new SparseArray();
    private final int code;

    private AccountScope(int code) {
        this.code = code;
    }

    /**
     * SparseArray.get with a default returns UNKNOWN for any code not put in the static block,
     * e.g. 7; -1 also returns UNKNOWN, since that is UNKNOWN's own code.
     */
    public static AccountScope fromCode(int code) {
        return (AccountScope)byCode.get(code, UNKNOWN);
    }

    static {
        AccountScope[] scopes;
        int values = (scopes = values()).length;

        for(int index = 0; index < values; ++index) {
            AccountScope scope = scopes[index];
            byCode.put(scope.code, scope);
        }
    }
}
