/*
 * Base for the policy types. It wraps the message node and reads the common fields: deployment ID,
 * GUID, deployment type and policy type. verify is the checking entry point. It enforces the
 * common fields in a fixed order and then calls the subclass's validate, so validate runs only
 * once those fields have passed.
 */
package app.policy;

import android.text.TextUtils;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.DeploymentType;
import app.model.MessageType;
import app.model.PolicyType;

public abstract class PolicyData {
    /**
     * Shared with subclasses, which read their own elements from it by path.
     */
    protected final MessageNode data;

    protected PolicyData(MessageNode data) {
        this.data = data;
    }

    public Long getDeploymentId() {
        return data.getLong("DeploymentID");
    }

    public DeploymentType getDeploymentType() {
        return DeploymentType.fromCode(data.getSubValue("DeploymentType"));
    }

    public String getGuid() {
        return data.getSubValue("GUID");
    }

    public MessageNode getData() {
        return data;
    }

    public PolicyType getPolicyType() {
        return PolicyType.fromCode(data.getSubValue("PolicyType"));
    }

    public void verify() throws MissingItemException {
        // The ID must be present and positive, so 0 or -5 fail. Only the first failing check is
        // reported.
        if (getDeploymentId() == null || getDeploymentId() <= 0) {
            throw new MissingItemException("DeploymentID", MessageType.POLICY_DEPLOYMENT);
        }

        if (TextUtils.isEmpty(getGuid())) {
            throw new MissingItemException("GUID", MessageType.POLICY_DEPLOYMENT);
        }

        if (getDeploymentType() == DeploymentType.UNKNOWN) {
            throw new MissingItemException("DeploymentType", MessageType.POLICY_DEPLOYMENT);
        }

        validate();
    }

    @Override
    public String toString() {
        return "{ PolicyType: " + getPolicyType()
                + ", GUID: " + getGuid()
                + ", DeploymentID: " + getDeploymentId()
                + ", DeploymentType: " + getDeploymentType()
                + " }";
    }

    protected abstract void validate() throws MissingItemException;
}
