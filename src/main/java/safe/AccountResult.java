package safe;

/**
 * Result of a Knox account add request, as carried by the RESULT extra of the account add
 * broadcasts: 0 is success, any other code a failure.
 */
public enum AccountResult {
    SUCCESS(0),
    FAILED(-1);

    private final int code;

    AccountResult(int code) {
        this.code = code;
    }

    public static AccountResult fromCode(int code) {
        return code == SUCCESS.code ? SUCCESS : FAILED;
    }
}
