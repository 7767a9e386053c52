/*
 * Stands for any undeployment message; only the common field checks in PolicyData.verify apply.
 */
package app.policy;

import app.message.MessageNode;

public class UndeploymentPolicy extends PolicyData {
    UndeploymentPolicy(MessageNode data) {
        super(data);
    }

    @Override
    public void validate() {
        // No additional data verification
    }
}
