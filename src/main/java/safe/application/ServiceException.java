/*
 * A checked exception that pairs an ErrorCode with a message built from a context string and the
 * code's text.
 */
package safe.application;

import android.text.TextUtils;

public class ServiceException extends Exception
{
    public enum ErrorCode
    {
        SAFE_NOT_ENABLED("SAFE not enabled on the device"),
        SERVICE_NOT_INITIALIZED("Service not properly initialized"),
        INVALID_PARAMETERS("Invalid parameter prevented execution"),
        APPLICATION_NOT_INSTALLED("Kiosk mode application not installed"),
        NOT_SUPPORTED("This operation is not supported on the device.");

        private final String message;

        ErrorCode(String aMessage)
        {
            message = aMessage;
        }

        public String getMessage()
        {
            return message;
        }
    }

    private final ErrorCode errorCode;


    public ServiceException(ErrorCode aErrorCode, String aExtraInfo)
    {
        // For example, INVALID_PARAMETERS with "Saving Exchange account" gives "Saving Exchange
        // account: Invalid parameter prevented execution". A null or empty context becomes
        // "(source unknown)".
        super((TextUtils.isEmpty(aExtraInfo) ? "(source unknown)" : aExtraInfo) + ": " + aErrorCode.getMessage());
        errorCode = aErrorCode;
    }

    public ErrorCode getErrorCode()
    {
        return errorCode;
    }
}
