package app.security;

import android.util.Base64;

import app.message.MessageNode;
import app.model.DeviceCommand;
import app.payload.ClientUpdatePayload;
import app.payload.LogRequestPayload;
import app.payload.PasscodeResetPayload;
import app.payload.WipePayload;

/**
 * Reads the payload of a SECURITY_ACTION message. The payload elements are direct children of the
 * message root, beside SecurityActionID and SecurityActionType.
 */
public abstract class SecurityActionParser {

    public static SecurityAction parse(MessageNode aRoot) {
        DeviceCommand type = DeviceCommand.fromCode(aRoot.getSubValue("SecurityActionType"));
        switch (type) {
            case WIPE:
                return new WipePayload(aRoot.getInteger("Flags"));
            case RESET_PASSCODE:
            case RESET_PROFILE_PASSCODE:
                // The reset password token, Base64 encoded
                String passcode = aRoot.getSubValue("Passcode");
                return new PasscodeResetPayload(passcode == null ? null : Base64.decode(passcode, Base64.DEFAULT));
            case REQUEST_LOGS:
                return new LogRequestPayload(aRoot.getSubValue("FromDate"), aRoot.getSubValue("ToDate"));
            case UPDATE_CLIENT:
                return new ClientUpdatePayload(aRoot.getSubValue("DownloadURL"), aRoot.getSubValue("Checksum"));
            default:
                return new SecurityAction();
        }
    }
}
