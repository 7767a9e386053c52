package device.management;

import java.util.ArrayList;
import java.util.List;

import app.message.AbstractMessage;
import app.message.MessageNode;
import app.model.DeploymentType;
import app.model.MessageType;
import app.model.ResultCode;

/**
 * The FileDeployment message notifies the server about the status of a deployed file entity.
 */
public class FileDeploymentStatus extends AbstractMessage implements DeploymentTarget {
    /**
     * Held outside the message tree; the copy constructor receives it separately.
     */
    private final String targetId;

    /**
     * Initializes a new instance of the FileDeploymentStatus class.
     */
    public FileDeploymentStatus(String targetId) {
        super(MessageType.FILE_DEPLOYMENT_STATUS);
        this.targetId = targetId;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    /**
     * Adds a message node with the specified id.
     *
     * @param id The unique identifier of the entry.
     * @return The new entry.
     */
    @SuppressWarnings("UnusedDeclaration")
    public FileDeployment newEntryById(final Long id) {
        // Appends a new FileDeployment entry on every call; a repeated id is not detected.
        MessageNode node=root.addChild("FileDeployment");
        node.addChildWithValue("DeploymentID", id);
        return new FileDeployment(node);
    }

    @Override
    protected FileDeploymentStatus copy() {
        return new FileDeploymentStatus(this,getTargetId());
    }

    /**
     * List all existing entries.
     *
     * @return The existing entries.
     */
    @SuppressWarnings("unchecked")
    public List listAll() {
        List list = new ArrayList();
        // Wrappers are rebuilt per call over the live nodes, so edits through them change this
        // message.
        for(MessageNode node : root.findNodes("FileDeployment")){
            list.add(new FileDeployment(node));
        }
        return list;
    }

    private FileDeploymentStatus(FileDeploymentStatus message, String targetId) {
        super(message);
        this.targetId = targetId;
    }


    /**
     * An file entity-specific instance of a deployment.
     */
    @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
    public static final class FileDeployment {
        // The entry edits this node in place.
        private final MessageNode node;

        /**
         * Gets the ID of this file deployment entry.
         */
        public Long getDeploymentId() {
            return node.getLong("DeploymentID");
        }


        /**
         * Gets the status of a deployment.
         */
        @SuppressWarnings("UnusedDeclaration")
        public ResultCode getStatus() {
            // Status is stored by label rather than code; setStatus writes getLabel, so both sides
            // must stay on labels.
            return ResultCode.fromLabel(node.getSubValue("Status"));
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
        public void setStatus(final ResultCode value) {
            // A null status is written as null text rather than dereferenced.
            node.setSubNodeValue("Status", (value == null ? null : value.getLabel()));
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
            return obj instanceof FileDeployment && ((FileDeployment) obj).getDeploymentId().equals(getDeploymentId());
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
            return getDeploymentId().hashCode();
        }

        // Private, so entries only come from newEntryById and listAll.
        private FileDeployment(final MessageNode node) {
            this.node = node;
        }
    }
}
