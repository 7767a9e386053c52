/*
 * Reads a security action reply from a message tree. execute checks only that the action ID is
 * positive and that the action type is known. getSecurityAction leaves the full parsing of root to
 * SecurityActionParser.
 */
package response2;

import app.message.MissingItemException;
import app.message.Message2;
import app.message.MessageNode;
import app.model.DeviceCommand;
import app.model.MessageType;
import app.security.SecurityAction;
import app.security.SecurityActionParser;

public class SecurityActionResponse extends Message2 {

    public SecurityActionResponse(MessageNode root) {
        super(root, MessageType.SECURITY_ACTION);
    }

    @Override
    public void execute() throws MissingItemException {

        // The ID must be present and above zero. For example, 0 fails the same as an absent ID.
        if (getSecurityActionId() == null || getSecurityActionId() <= 0L) {
            throw new MissingItemException("SecurityActionID", MessageType.SECURITY_ACTION);
        }

        // A type that resolves to UNKNOWN is reported as missing.
        if (getSecurityActionType() == DeviceCommand.UNKNOWN) {
            throw new MissingItemException("SecurityActionType", MessageType.SECURITY_ACTION);
        }
    }

    /**
     * execute never calls this, so a message that passes validation can still be one the parser
     * handles differently.
     */
    public SecurityAction getSecurityAction() {
        return SecurityActionParser.parse(root);
    }

    public Long getSecurityActionId() {
        return root.getLong("SecurityActionID");
    }

    public DeviceCommand getSecurityActionType() {
        return DeviceCommand.fromCode(root.getSubValue("SecurityActionType"));
    }
}
