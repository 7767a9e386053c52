package device.management;

import java.util.ArrayList;
import java.util.List;

import app.message.AbstractMessage;
import app.message.MessageNode;
import app.model.ActionState;
import app.model.DeploymentType;
import app.model.MessageType;

/**
 * The AppDeployment message notifies the server about the status of a deployed Apk.
 */
public class AppDeploymentStatus extends AbstractMessage implements DeploymentTarget {
    /**
     * Kept outside the message tree; copy constructors must pass it on or the copy loses it.
     */
    private final String targetId;

    /**
     * Initializes a new instance of the AppDeploymentStatus class.
     */
    public AppDeploymentStatus(String targetId) {
        super(MessageType.APP_DEPLOYMENT_STATUS);
        this.targetId = targetId;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    /**
     * Adds a new entry identified by the specified id.
     *
     * @param id The unique identifier of the Application Deployment entry.
     * @return The new entry.
     */
    @SuppressWarnings("UnusedDeclaration")
    public AppDeployment newEntryById(final Long id) {
        // Appends a new entry on every call; a repeated id is not detected and yields a second
        // entry.
        final MessageNode node = root.addChild("ApplicationDeployment");
        // The numeric id is stored as a value child and read back by getDeploymentId through
        // getLong.
        node.addChildWithValue("DeploymentID", id);
        return new AppDeployment(node);
    }

    @Override
    protected AppDeploymentStatus copy() {
        return new AppDeploymentStatus(this, getTargetId());
    }

    /**
     * List all existing entries.
     *
     * @return The existing entries.
     */
    @SuppressWarnings("unchecked")
    public List listAll() {
        List list = new ArrayList();
        // Wrappers are rebuilt on every call but share the live nodes, so setters on a listed
        // entry change this message.
        for (MessageNode node : root.findNodes("ApplicationDeployment")) {
            list.add(new AppDeployment(node));
        }
        return list;
    }

    /**
     * Initializes a new instance of the AppDeploymentStatus class with the specified type.
     *
     * @param type The type of the message.
     */
    protected AppDeploymentStatus(MessageType type, String targetId) {
        // Lets subclasses keep this entry layout under a different message type.
        super(type);
        this.targetId = targetId;
    }


    protected AppDeploymentStatus(AppDeploymentStatus orig, String targetId) {
        super(orig);
        this.targetId = targetId;
    }

    /**
     * An application-specific instance of a deployment.
     */
    @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
    public static class AppDeployment {

        /**
         * The message node.
         */
        protected final MessageNode node;


        /**
         * Initializes a new instance of the AppDeployment class with the specified root node.
         *
         * @param node The root node of the entry.
         */
        protected AppDeployment(final MessageNode node) {
            // The entry holds the node itself rather than a copy of its values, so setters write
            // straight into the message.
            this.node = node;
        }

        /**
         * Gets the ID of this application deployment entry.
         */
        public Long getDeploymentId() {
            return node.getLong("DeploymentID");
        }

        /**
         * Gets the status of a deployment.
         */
        public ActionState getStatus() {
            // Status and deployment type are stored as their codes and turned back into enums
            // through fromCode.
            return ActionState.fromCode(node.getSubValue("Status"));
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
        public void setStatus(final ActionState value) {
            // A null value is passed on as null text instead of being dereferenced.
            node.setSubNodeValue("Status", value == null ? null : value.getCode());
        }

        /**
         * Sets the Device Deployment Type.
         *
         * @param value The Device Deployment Type.
         */
        public void setDeploymentType(final DeploymentType value) {
            node.setSubNodeValue("DeploymentType", value == null ? null : value.getCode());
        }


        /**
         * Checks the equality of two objects.
         *
         * @param obj An object.
         * @return A value indicating whether two objects are equal.
         */
        @Override
        public boolean equals(final Object obj) {
            // Equality and hashCode both depend only on the deployment id, so they stay consistent
            // with each other.
            return obj instanceof AppDeployment && ((AppDeployment) obj).getDeploymentId().equals(getDeploymentId());
        }

        /**
         * Sets the time at which the status update occurred.
         *
         * @param value The time at which the status update occurred.
         */
        public void setEndTime(final Long value) {
            node.setSubNodeValue3("EndTime", value);
        }


        /**
         * Sets the error code.
         *
         * @param value The error code.
         */
        public void setErrorCode(final Integer value) {
            // The slash path puts Code and Description under one shared Error element.
            node.setSubNodeValue3("Error/Code", value);
        }


        /**
         * Sets the error description.
         *
         * @param value The error description.
         */
        public void setErrorDescription(final String value) {
            node.setSubNodeValue("Error/Description", value);
        }

        @Override
        public int hashCode() {
            return getDeploymentId().hashCode();
        }

    }

}
