/*
 * Reads a registration reply from a message tree and validates it according to its status. execute
 * rejects an UNKNOWN status, and for an ALLOWED status also requires a client GUID and a symmetric
 * key. Each failure throws MissingItemException. Each getter reads root on every call.
 */
package response2;

import android.text.TextUtils;

import app.message.MissingItemException;
import app.message.Message2;
import app.message.MessageNode;
import app.model.AccessDecision;
import app.model.MessageType;

public class RegistrationResponse extends Message2 {

    public RegistrationResponse(MessageNode root) {
        super(root, MessageType.REGISTRATION_RESPONSE);
    }

    @Override
    public void execute() throws MissingItemException {

        // A status that resolves to UNKNOWN stops validation before the status-specific checks
        // run.
        if (getStatus() == AccessDecision.UNKNOWN) {
            throw new MissingItemException("Status", MessageType.REGISTER);
        }

        // The GUID and key are required only when access is ALLOWED. Any other known status, such
        // as a denial, passes without them, and DenyReason is never checked.
        if (getStatus() == AccessDecision.ALLOWED) {

            if (TextUtils.isEmpty(getClientGuid())) {
                throw new MissingItemException("ClientGUID", MessageType.REGISTER);
            }

            if (TextUtils.isEmpty(getSymmetricKey())) {
                throw new MissingItemException("SymmetricKey", MessageType.REGISTER);
            }
        }
    }

    public String getClientGuid() {
        return root.getSubValue("ClientGUID");
    }

    public String getDenyReason() {
        return root.getSubValue("DenyReason");
    }

    public AccessDecision getStatus() {
        return AccessDecision.fromCode(root.getSubValue("Status"));
    }

    public String getSymmetricKey() {
        return root.getSubValue("SymmetricKey");
    }
}
