package device.management;

import java.util.ArrayList;
import java.util.List;

import app.message.AbstractMessage;
import app.message.MessageNode;
import app.model.DeploymentType;
import app.model.MessageType;
import app.model.PolicyType;
import app.model.ProcessStatus;

/**
 * The PolicyDeployment message is being send from a device to the server.
 */
public class PolicyDeploymentStatus extends AbstractMessage implements DeploymentTarget {
    /**
     * Held outside the message tree; the copy constructor receives it separately.
     */
    private final String targetId;

    /**
     * Initializes a new instance of the PolicyDeploymentStatus class.
     */
    public PolicyDeploymentStatus(String targetId) {
        super(MessageType.POLICY_DEPLOYMENT_STATUS);
        this.targetId = targetId;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    /**
     * Adds a new policy deployment entry.
     *
     * @param deploymentId The DeploymentId of the deployment.
     * @param policyType   The policyType of the message.
     * @return The new entry.
     */
    public PolicyDeployment newEntry(final Long deploymentId, final PolicyType policyType) {
        // Appends a new PolicyDeployment entry on every call; a repeated deployment id is not
        // detected.
        MessageNode node = root.addChild("PolicyDeployment");
        node.addChildWithValue("DeploymentID", deploymentId);
        // The policy type is fixed when the entry is created; the entry offers no setter to change
        // it later.
        node.addNode("PolicyType", (policyType == null ? null : policyType.getCode()));

        return new PolicyDeployment(node);
    }

    @Override
    protected PolicyDeploymentStatus copy() {
        return new PolicyDeploymentStatus(this, getTargetId());
    }

    /**
     * List all existing entries.
     *
     * @return The existing entries.
     */
    public List listAll() {
        List list = new ArrayList();
        // Wrappers are rebuilt per call over the live nodes, so edits through them change this
        // message.
        for(MessageNode node : root.findNodes("PolicyDeployment")){
            list.add(new PolicyDeployment(node));
        }
        return list;
    }

    /**
     * Initializes a new instance of the PolicyDeploymentStatus class with the specified message to copy.
     *
     * @param messageToCopy The message to copy.
     */
    private PolicyDeploymentStatus(final PolicyDeploymentStatus messageToCopy, final String targetId) {
        super(messageToCopy);
        this.targetId = targetId;
    }


    /**
     * A policy-specific instance of a deployment.
     */
    @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
    public static final class PolicyDeployment {

        // The entry edits this node in place.
        private final MessageNode node;

        /**
         * Gets the ID of this policy deployment entry.
         */
        public Long getDeploymentId() {
            return node.getLong("DeploymentID");
        }


        /**
         * Gets the Device Deployment Type.
         */
        public DeploymentType getDeploymentType() {
            return DeploymentType.fromCode(node.getSubValue("DeploymentType"));
        }


        /**
         * Gets the status of the deployment.
         */
        public ProcessStatus getStatus() {
            // Status uses ProcessStatus codes, unlike the status enums of the other deployment
            // messages.
            return ProcessStatus.fromCode(node.getSubValue("Status"));
        }


        /**
         * Gets the type of the Policy.
         */
        public PolicyType getPolicyType() {
            return PolicyType.fromCode(node.getSubValue("PolicyType"));
        }


        /**
         * Sets the Device Deployment Type.
         *
         * @param value The Device Deployment Type.
         */
        public void setDeploymentType(final DeploymentType value) {
            node.setSubNodeValue("DeploymentType", (value == null ? null : value.getCode()));
        }


        /**
         * Checks the equality of two objects.
         *
         * @param obj An object.
         * @return A value indicating whether two objects are equal.
         */
        @Override
        public boolean equals(final Object obj) {
            // Equality and hashCode both depend only on the deployment id.
            return obj instanceof PolicyDeployment && ((PolicyDeployment) obj).getDeploymentId().equals(getDeploymentId());
        }

        /**
         * Sets the end time of the deployment.
         *
         * @param endTime The end time of the deployment.
         */
        public void setEndTime(final Long endTime) {
            node.setSubNodeValue3("EndTime", endTime);
        }


        /**
         * Sets the error code.
         *
         * @param errorCode The error code.
         */
        public void setErrorCode(final Integer errorCode) {
            // Code and description share one Error element through the slash path.
            node.setSubNodeValue3("Error/Code", errorCode);
        }


        /**
         * Sets the error description.
         *
         * @param errorDescription The error description.
         */
        public void setErrorDescription(final String errorDescription) {
            node.setSubNodeValue("Error/Description", errorDescription);
        }

        @Override
        public int hashCode() {
            return getDeploymentId().hashCode();
        }


        /**
         * Sets the status of the deployment.
         *
         * @param value The status of the deployment.
         */
        public void setStatus(final ProcessStatus value) {
            node.setSubNodeValue("Status", (value == null ? null : value.getCode()));
        }


        /**
         * Sets the start time of the deployment.
         *
         * @param startTime The start time of the deployment.
         */
        public void setStartTime(final Long startTime) {
            // Of the deployment entries here, only policy entries record a start time alongside
            // the end time.
            node.setSubNodeValue3("StartTime", startTime);
        }

        // Private, so entries only come from newEntry and listAll.
        private PolicyDeployment(final MessageNode node) {
            this.node = node;
        }
    }
}
