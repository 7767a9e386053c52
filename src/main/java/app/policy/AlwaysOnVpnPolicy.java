/*
 * Exposes an always-on VPN policy's package name and lockdown flag from its message node. validate
 * demands a non-empty package name, while EnableLockdown is read but never checked.
 */
package app.policy;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.MessageType;

public class AlwaysOnVpnPolicy extends PolicyData {
    AlwaysOnVpnPolicy(MessageNode data) {
        super(data);
    }

    public String getPackageName() {
        return data.getSubValue("PackageName");
    }

    public boolean isLockdownEnabled() {
        return data.getBoolean("EnableLockdown");
    }

    @Override
    public void validate() throws MissingItemException {
        if (getPackageName() == null || getPackageName().length() == 0) {
            throw new MissingItemException("PackageName", MessageType.POLICY_DEPLOYMENT);
        }
    }
}
