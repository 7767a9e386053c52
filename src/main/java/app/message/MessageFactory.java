/*
 * Turns a received message type name, node tree and metadata into the matching Message2 subclass.
 * The name is logged, resolved to a MessageType and switched on, so each listed type wraps the
 * same node in its own class. The flag and request id are then stored on whichever message was
 * built, and the message is returned for the caller to execute.
 */
package app.message;

import app.model.MessageType;
import logging.FileLogger;
import response2.AcknowledgeResponse;
import response2.ApplicationConfig;
import response2.ApplicationDeployment;
import response2.CertificateDeployment;
import response2.ErrorResponse;
import response2.FileDeployment;
import response2.NotificationMessage;
import response2.PolicyDeployment;
import response2.RegistrationResponse;
import response2.RenewKeyResponse;
import response2.SecurityActionResponse;

public abstract class MessageFactory {
    public static Message2 create(String aMessageType, boolean aFlag, MessageNode aNode, String aRequestId) {
        FileLogger.debug("MessageFactory", "createMessage(), aMessageType=" + aMessageType + ", aRequestId=" + aRequestId);
        // If fromName yields null, the switch below throws NullPointerException before reaching
        // default.
        MessageType messageType = MessageType.fromName(aMessageType);
        Message2 message;
        switch (messageType) {
            case AFW_APP_CONFIG:
                message = new ApplicationConfig(aNode);
                break;
            case ACKNOWLEDGE:
                message = new AcknowledgeResponse(aNode);
                break;
            case APP_DEPLOYMENT:
                message = new ApplicationDeployment(aNode);
                break;
            case CERTIFICATE_DEPLOYMENT:
                message = new CertificateDeployment(aNode);
                break;
            case ERROR:
                message = new ErrorResponse(aNode);
                break;
            case FILE_DEPLOYMENT:
                message = new FileDeployment(aNode);
                break;
            case NOTIFICATION_MESSAGE:
                message = new NotificationMessage(aNode);
                break;
            case POLICY_DEPLOYMENT:
                message = new PolicyDeployment(aNode);
                break;
            case REGISTRATION_RESPONSE:
                message = new RegistrationResponse(aNode);
                break;
            case RENEW_KEY_RESPONSE:
                message = new RenewKeyResponse(aNode);
                break;
            case SECURITY_ACTION:
                message = new SecurityActionResponse(aNode);
                break;
            case SETTINGS:
                message = new SettingsMessage(aNode);
                break;
            // Any MessageType constant without a case here ends up in this branch, so a new type
            // needs a new case to be accepted.
            default:
                throw new UnsupportedOperationException("Unrecognized message type: " + aMessageType);
        }

        // These run after construction, so subclass constructors still see a false flag and a null
        // request id.
        message.setFlag(aFlag);
        message.setRequestId(aRequestId);

        return message;
    }

}
