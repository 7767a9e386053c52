/*
 * Reads application deployment entries from a message tree and validates each one before use.
 * execute gets the entries from getApplicationDeployments and checks them in a fixed order: ID,
 * name, package name, deployment type, installation method, and the package URL for APK installs.
 * The first failure throws MissingItemException naming the missing item. Each entry getter reads
 * its node on every call, so execute and later callers see the same underlying data without any
 * copy being made.
 */
package response2;

import android.text.TextUtils;

import app.message.MissingItemException;
import app.message.Message2;
import app.message.MessageNode;
import app.model.DeploymentType;
import app.model.InstallSource;
import app.model.MessageType;

import java.util.ArrayList;
import java.util.List;

import logging.FileLogger;

public class ApplicationDeployment extends Message2 {

    public ApplicationDeployment(MessageNode root) {
        super(root, MessageType.APP_DEPLOYMENT);
    }

    @Override
    public void execute() throws MissingItemException {

        List<ApplicationDeploymentEntry> applicationDeploymentEntries = getApplicationDeployments();
        // With no ApplicationDeployment node at all, the whole message is rejected before any
        // entry is examined.
        if (applicationDeploymentEntries.isEmpty()) {
            throw new MissingItemException("ApplicationDeployment", MessageType.APP_DEPLOYMENT);
        }

        for (ApplicationDeploymentEntry entry : applicationDeploymentEntries) {
            // The ID must be present and positive. For example, an ID of 0 or -5 fails exactly as
            // an absent (null) one does.
            if (entry.getDeploymentId() == null || entry.getDeploymentId() <= 0) {
                throw new MissingItemException("DeploymentID", MessageType.APP_DEPLOYMENT);
            }

            if (TextUtils.isEmpty(entry.getName())) {
                throw new MissingItemException("Name", MessageType.APP_DEPLOYMENT);
            }

            if (TextUtils.isEmpty(entry.getPackageName())) {
                throw new MissingItemException("PackageName", MessageType.APP_DEPLOYMENT);
            }

            // A type that resolves to UNKNOWN is reported as missing, so unrecognised text is
            // treated the same as an absent element.
            if (entry.getDeploymentType() == DeploymentType.UNKNOWN) {
                throw new MissingItemException("DeploymentType", MessageType.APP_DEPLOYMENT);
            }

            if (entry.getInstallationMethod() == InstallSource.UNKNOWN) {
                throw new MissingItemException("InstallationMethod", MessageType.APP_DEPLOYMENT);
            }

            // A package URL is required only for APK installs, and entries with any other known
            // installation method pass without one.
            if (entry.getInstallationMethod() == InstallSource.APK) {
                if (TextUtils.isEmpty(entry.getPackageUrl())) {
                    throw new MissingItemException("PackageUrl", MessageType.APP_DEPLOYMENT);
                }
            }
        }
    }

    /**
     * Builds a new list on each call, with one entry per ApplicationDeployment node under root.
     */
    public List<ApplicationDeploymentEntry> getApplicationDeployments() {
        List<ApplicationDeploymentEntry> applicationDeploymentEntries = new ArrayList<>();

        List<MessageNode> applicationDeploymentNodes = root.findNodes("ApplicationDeployment");
        for (MessageNode node : applicationDeploymentNodes) {
            applicationDeploymentEntries.add(new ApplicationDeploymentEntry(node));
        }

        return applicationDeploymentEntries;
    }

    /**
     * Declared as an inner class rather than a static one, so each entry is bound to the
     * ApplicationDeployment instance that created it. getVersionCodes uses typeName from that
     * scope when logging.
     */
    public class ApplicationDeploymentEntry {
        private final MessageNode node;

        public ApplicationDeploymentEntry(MessageNode node) {
            this.node = node;
        }

        public String getName() {
            return node.getSubValue("Name");
        }

        public String getPackageName() {
            return node.getSubValue("PackageName");
        }

        public String getDescription() {
            return node.getSubValue("Description");
        }

        /**
         * Returned boxed, so the value can be null, which is the case execute tests before
         * comparing with zero.
         */
        public Long getDeploymentId() { return node.getLong("DeploymentID"); }

        public DeploymentType getDeploymentType() {
            return DeploymentType.fromCode(node.getSubValue("DeploymentType"));
        }

        public String getInstallReferrer() {
            return node.getSubValue("InstallReferrer");
        }

        /**
         * Maps the text through InstallSource.fromAltCode rather than fromCode.
         */
        public InstallSource getInstallationMethod() {
            return InstallSource.fromAltCode(node.getSubValue("InstallationMethod"));
        }
        public String getPackageUrl() {
            return node.getSubValue("PackageUrl");
        }

        /**
         * Collects each VersionCodes/VersionCode value as an int. A value that fails to parse,
         * such as "12a" or a null value, is logged and skipped. The result can therefore be
         * shorter than the number of nodes, and it never contains a placeholder.
         */
        public List<Integer> getVersionCodes() {
            List<Integer> versionCodes = new ArrayList<>();
            List<MessageNode> versionCodeNodes = node.findNodes("VersionCodes/VersionCode");
            for (MessageNode versionNode : versionCodeNodes) {
                try {
                    int versionCode = Integer.parseInt(versionNode.getValue());
                    versionCodes.add(versionCode);
                } catch (NumberFormatException e) {
                    // The warning includes the raw text, so a skipped version code can be traced
                    // in the log.
                    FileLogger.warnWithThrowable(typeName, e, "Could not parse \"" + versionNode.getValue() + "\" to an integer");
                }
            }

            return versionCodes;
        }

        public boolean isAddShortcut() {
            return node.getBoolean("AddShortcut");
        }

        public boolean isAllowedOverMetered() {
            return node.getBoolean("AllowedOverMetered");
        }
    }
}
