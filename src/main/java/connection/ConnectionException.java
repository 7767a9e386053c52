package connection;

/**
 * Failure of one exchange with the management server; the error type tells the caller how to
 * react (renew the key, retry later, give up).
 */
public class ConnectionException extends Exception {

    public enum ErrorType {
        NETWORK_ERROR,
        INVALID_HTTP_RESPONSE_CODE,
        INVALID_RESPONSE,
        RETRYABLE_ERROR,
        ROAMING_NOT_ALLOWED,
        AUTH_KEY_EXPIRED,
        SERVER_ERROR,
        OTHER
    }

    private final ErrorType errorType;

    public ConnectionException(ErrorType aErrorType, String aMessage) {
        super(aMessage);
        errorType = aErrorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
