/*
 * Checks a storage encryption policy only for a non-empty Enabled element. The value is not
 * parsed, so any text passes, and no typed getter exposes it.
 */
package app.policy;

import android.text.TextUtils;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.MessageType;

public class StorageEncryptionPolicy extends PolicyData {
    StorageEncryptionPolicy(MessageNode data) {
        super(data);
    }

    @Override
    public void validate() throws MissingItemException {
        String enabled = data.getSubValue("Enabled");
        if (TextUtils.isEmpty(enabled)) {
            throw new MissingItemException("Enabled", MessageType.POLICY_DEPLOYMENT);
        }
    }
}
