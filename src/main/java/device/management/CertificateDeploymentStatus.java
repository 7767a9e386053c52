package device.management;

import java.util.ArrayList;
import java.util.List;

import app.message.AbstractMessage;
import app.message.MessageNode;
import app.model.DeploymentStatus;
import app.model.DeploymentType;
import app.model.MessageType;

/**
 * The CertificateDeployment message notifies the server about the status of a deployed certificate.
 */
public class CertificateDeploymentStatus extends AbstractMessage implements DeploymentTarget {

    /**
     * Held outside the message tree; the copy constructor receives it separately.
     */
    private final String targetId;

    /**
     * Initializes a new instance of the CertificateDeploymentStatus class.
     */
    public CertificateDeploymentStatus(String targetId) {
        super(MessageType.CERTIFICATE_DEPLOYMENT_STATUS);
       this.targetId = targetId;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    /**
     * Adds an entry with the specified GUID.
     *
     * @param deploymentGuid The unique identifier of the certificate deployment.
     * @return The new entry.
     */
    @SuppressWarnings("UnusedDeclaration")
    public CertificateDeployment newEntryByGuid(final String deploymentGuid) {
        // Every call appends a new CertificateDeployment entry, so the same GUID can appear twice.
        final MessageNode node = root.addChild("CertificateDeployment");
        // Unlike the numeric-id messages, the key here is a GUID string written with addNode.
        node.addNode("DeploymentGUID", deploymentGuid);
        return new CertificateDeployment(node);
    }

    @Override
    protected CertificateDeploymentStatus copy() {
        return new CertificateDeploymentStatus(this,getTargetId());
    }

    /**
     * List all existing entries.
     *
     * @return The existing entries.
     */
    public List listAll() {
        List list = new ArrayList();
        // New wrappers over the live nodes on each call; changes made through them alter this
        // message.
        for(MessageNode node : root.findNodes("CertificateDeployment")){
            list.add(new CertificateDeployment(node));
        }
        return list;
    }

    private CertificateDeploymentStatus(CertificateDeploymentStatus orig, String targetId) {
        super(orig);
        this.targetId = targetId;
    }


    /**
     * A certificate-specific instance of a deployment.
     */
    @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
    public static final class CertificateDeployment {

        // The entry edits this node in place rather than keeping its own copy of the values.
        private final MessageNode node;

        /**
         * Gets the GUID of this deployment entry.
         */
        public String getDeploymentGuid() {
            return node.getSubValue("DeploymentGUID");
        }


        /**
         * Gets the status of a deployment.
         */
        @SuppressWarnings("UnusedDeclaration")
        public DeploymentStatus getStatus() {
            // Status uses DeploymentStatus codes, not the ActionState used by app deployments.
            return DeploymentStatus.fromCode(node.getSubValue("Status"));
        }

        /**
         * Gets the Device Deployment Type.
         */
        public DeploymentType getDeploymentType() {
            return DeploymentType.fromCode(node.getSubValue("DeploymentType"));
        }


        /**
         * Sets the status of a deployment.
         *
         * @param value The status of a deployment.
         */
        public void setStatus(final DeploymentStatus value) {
            // A null status is written as null text rather than dereferenced.
            node.setSubNodeValue("Status", (value == null ? null : value.getCode()));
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
            // Equal when the GUIDs match, in line with hashCode, so lookups work across wrappers
            // from separate listAll calls.
            return obj instanceof CertificateDeployment && ((CertificateDeployment) obj).getDeploymentGuid().equals(getDeploymentGuid());
        }

        /**
         * Sets the time at which the status update occurred.
         *
         * @param endTime The time at which the status update occurred.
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
            return getDeploymentGuid().hashCode();
        }

        // Private, so entries only come from newEntryByGuid and listAll.
        private CertificateDeployment(final MessageNode node) {
            this.node = node;
        }
    }
}
