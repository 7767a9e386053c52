/*
 * Reads application configuration entries from a message tree and checks that each entry has a
 * package name. execute builds the entry list through getApplications and throws
 * MissingItemException on the first problem it finds. ApplicationEntry and RuntimePermission are
 * thin views over their nodes: each getter reads the node again on every call, so nothing is
 * cached and each call builds a new list.
 */
package response2;

import android.text.TextUtils;

import app.message.MissingItemException;
import app.message.Message2;
import app.message.MessageNode;
import app.model.MessageType;
import app.model.PermissionGrant;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

public class ApplicationConfig extends Message2 {

    public ApplicationConfig(MessageNode root) {
        super(root, MessageType.AFW_APP_CONFIG);
    }

    @Override
    public void execute() throws MissingItemException {

        List<ApplicationEntry> applicationEntries = getApplications();
        // An empty list, meaning no Application node was found, counts as a missing item rather
        // than as a valid empty configuration.
        if (applicationEntries.isEmpty()) {
            throw new MissingItemException("Application", MessageType.AFW_APP_CONFIG);
        }

        // Checking stops at the first entry whose package name is null or empty, and the entries
        // after it are not examined.
        for (ApplicationEntry entry : applicationEntries) {
            if (TextUtils.isEmpty(entry.getPackageName())) {
                throw new MissingItemException("PackageName", MessageType.AFW_APP_CONFIG);
            }
        }
    }

    /**
     * Builds a new list on each call, with one entry per Application node under root, in the order
     * findNodes returns them.
     */
    public List<ApplicationEntry> getApplications() {
        List<ApplicationEntry> applicationEntries = new ArrayList<>();

        List<MessageNode> applicationNodes = root.findNodes("Application");
        for (MessageNode node : applicationNodes) {
            applicationEntries.add(new ApplicationEntry(node));
        }

        return applicationEntries;
    }

    public static class ApplicationEntry {
        private final MessageNode node;

        public ApplicationEntry(MessageNode node) {
            this.node = node;
        }

        public String getPackageName() { return node.getSubValue("PackageName"); }

        /**
         * Wraps each child of the RuntimePermissions node as a permission, following the iteration
         * order of the child SortedSet. The list is rebuilt on every call.
         */
        public List<RuntimePermission> getRuntimePermissions() {
            List<RuntimePermission> runtimePermissions = new ArrayList<>();

            SortedSet<MessageNode> runtimePermissionNodes = node.findNode("RuntimePermissions").getChildren();
            for (MessageNode node : runtimePermissionNodes) {
                runtimePermissions.add(new RuntimePermission(node));
            }

            return runtimePermissions;
        }
    }

    public static class RuntimePermission {
        private final MessageNode node;

        public RuntimePermission(MessageNode node) {
            this.node = node;
        }

        public PermissionGrant getValue() {
            return PermissionGrant.fromCode(node.getInteger("@Value"));
        }

        /**
         * The permission name is this node's own value, not a named child value like the entry's
         * PackageName.
         */
        public String getName() { return node.getValue(); }
    }
}
