package device.management;

import java.util.ArrayList;
import java.util.List;

import app.message.MessageNode;
import app.model.MessageType;

/**
 * The AfwAppDeployment message notifies the server about the status of applications managed by the Android for Work Extension. The status is reported per applications.
 */
public class AfwAppDeploymentStatus extends AppDeploymentStatus {

    /**
     * Initializes a new instance of the AfwAppDeploymentStatus class.
     */
    public AfwAppDeploymentStatus(String targetId) {
        // Goes through the protected parent constructor so the AFW message type replaces the plain
        // app deployment type.
        super(MessageType.AFW_APP_DEPLOYMENT_STATUS,targetId);
    }

    /**
     * Adds a new entry identified by the specified package name.
     *
     * @param packageName The unique identifier of the Application Deployment entry.
     * @return The new entry.
     */
    @SuppressWarnings("UnusedDeclaration")
    public AfwAppDeployment newPackageEntry(final String packageName) {

        // Every call appends a new entry; an existing entry with the same package name is not
        // reused.
        MessageNode node = root.addChild("ApplicationDeployment");
        node.addNode("PackageName", packageName);

        return new AfwAppDeployment(node);
    }

    @Override
    protected AfwAppDeploymentStatus copy() {
        // The target id lives only in a field, not in the message nodes, so the copy must be
        // handed it explicitly.
        return new AfwAppDeploymentStatus(this,getTargetId());
    }

    /**
     * List all existing entries.
     *
     * @return The existing entries.
     */
    public List listAfwEntries() {
        List list = new ArrayList();
        // New wrappers are built on each call over the live nodes, so edits through them change
        // this message.
        for(MessageNode node : root.findNodes("ApplicationDeployment")){
            list.add(new AfwAppDeployment(node));
        }
        return list;
    }

    private AfwAppDeploymentStatus(AfwAppDeploymentStatus appDeploymentStatus, String targetId) {
        super(appDeploymentStatus,targetId);
    }

    /**
     * An application-specific instance of a deployment.
     */
    @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
    public final class AfwAppDeployment extends AppDeployment {

        /**
         * Checks the equality of two objects.
         *
         * @param obj An object.
         * @return A value indicating whether two objects are equal.
         */
        @Override
        public boolean equals(final Object obj) {
            // Equality and hash use only the package name, so wrappers of two separate nodes with
            // the same name are equal.
            return obj instanceof AfwAppDeployment && ((AfwAppDeployment) obj).getPackageName().equals(getPackageName());
        }

        /**
         * Gets the package of the application for which the wrapper message relates to.
         *
         * @return The package name.
         */
        public String getPackageName() {
            return node.getSubValue("PackageName");
        }

        @Override
        public int hashCode() {
            return getPackageName().hashCode();
        }

        // Private, so entries come only from newPackageEntry and listAfwEntries, each wrapping a
        // node of this message.
        private AfwAppDeployment(final MessageNode node) {
            super(node);
        }
    }
}
