/*
 * Reads the renewed symmetric key from a message tree, and execute rejects the message if the key
 * is null or empty.
 */
package response2;

import android.text.TextUtils;

import app.message.MissingItemException;
import app.message.Message2;
import app.message.MessageNode;
import app.model.MessageType;

public class RenewKeyResponse extends Message2 {

    public RenewKeyResponse(MessageNode root) {
        super(root, MessageType.RENEW_KEY_RESPONSE);
    }

    @Override
    public void execute() throws MissingItemException {

        // This is the only check, so any non-empty text counts as a key. No format or length is
        // tested here.
        if (TextUtils.isEmpty(getSymmetricKey())) {
            throw new MissingItemException("SymmetricKey", MessageType.RENEW_KEY_RESPONSE);
        }
    }

    public String getSymmetricKey() {
        return root.getSubValue("SymmetricKey");
    }
}
