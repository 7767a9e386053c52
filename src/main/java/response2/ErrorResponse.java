/*
 * Reads an error reply's code, type and message from a message tree and requires all three.
 * execute calls each getter and throws MissingItemException for the first one that is UNKNOWN or
 * empty, checking code, then type, then message.
 */
package response2;

import android.text.TextUtils;

import app.message.MissingItemException;
import app.message.Message2;
import app.message.MessageNode;
import app.model.ApiErrorCode;
import app.model.AuthErrorType;
import app.model.MessageType;

public class ErrorResponse extends Message2 {

    public ErrorResponse(MessageNode root) {
        super(root, MessageType.ERROR);
    }

    @Override
    public void execute() throws MissingItemException {

        // getErrorCode itself maps an absent ErrorCode to UNKNOWN, so this single comparison
        // covers both an absent code and an unrecognised one.
        if (getErrorCode() == ApiErrorCode.UNKNOWN) {
            throw new MissingItemException("ErrorCode", MessageType.ERROR);
        }

        if (getErrorType() == AuthErrorType.UNKNOWN) {
            throw new MissingItemException("ErrorType", MessageType.ERROR);
        }

        if (TextUtils.isEmpty(getErrorMessage())) {
            throw new MissingItemException("ErrorMessage", MessageType.ERROR);
        }
    }

    public ApiErrorCode getErrorCode() {
        String errorCode =  root.getSubValue("ErrorCode");
        // A null check happens before fromCode, so fromCode is never given a null code.
        return errorCode == null ? ApiErrorCode.UNKNOWN : ApiErrorCode.fromCode(errorCode);
    }

    public String getErrorMessage() {
        return root.getSubValue("ErrorMessage");
    }

    public AuthErrorType getErrorType() {
        String errorType =  root.getSubValue("ErrorType");
        // Mirrors getErrorCode: an absent ErrorType becomes UNKNOWN without calling fromCode.
        return errorType == null ? AuthErrorType.UNKNOWN : AuthErrorType.fromCode(errorType);
    }
}
