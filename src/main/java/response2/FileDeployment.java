/*
 * Reads file deployment entries from a message tree and validates them. execute gets the entries
 * from getFileDeployments and checks, in order, the ID, GUID, name, deployment type, and, for
 * DEPLOYMENT entries only, the download URL. The first failure throws MissingItemException.
 * FileEntry getters read the node on each call, and fields such as SHA1, Size, DeploymentPath and
 * ExtractArchive are exposed but not validated.
 */
package response2;

import android.text.TextUtils;

import app.message.MissingItemException;
import app.message.Message2;
import app.message.MessageNode;
import app.model.DeploymentType;
import app.model.MessageType;

import java.util.ArrayList;
import java.util.List;

public class FileDeployment extends Message2 {

    public FileDeployment(MessageNode root) {
        super(root, MessageType.FILE_DEPLOYMENT);
    }

    @Override
    public void execute() throws MissingItemException {

        List<FileEntry> fileEntries = getFileDeployments();

        // No FileDeployment node at all means the message is rejected before any entry is checked.
        if (fileEntries.isEmpty()) {
            throw new MissingItemException("FileDeployment", MessageType.FILE_DEPLOYMENT);
        }

        for (FileEntry entry : fileEntries) {
            // The ID must be present and above zero. For example, 0 fails just as null does, while
            // 1 passes.
            if (entry.getDeploymentId() == null || entry.getDeploymentId() <= 0L) {
                throw new MissingItemException("DeploymentID", MessageType.FILE_DEPLOYMENT);
            }

            if (TextUtils.isEmpty(entry.getGuid())) {
                throw new MissingItemException("GUID", MessageType.FILE_DEPLOYMENT);
            }

            if (TextUtils.isEmpty(entry.getName())) {
                throw new MissingItemException("Name", MessageType.FILE_DEPLOYMENT);
            }

            // A type that resolves to UNKNOWN is treated as missing.
            if (entry.getDeploymentType() == DeploymentType.UNKNOWN) {
                throw new MissingItemException("DeploymentType", MessageType.FILE_DEPLOYMENT);
            }

            // Only DEPLOYMENT entries need a download URL, so any other known type passes without
            // one.
            if (entry.getDeploymentType() == DeploymentType.DEPLOYMENT) {
                if (TextUtils.isEmpty(entry.getDownloadUrl())) {
                    throw new MissingItemException("DownloadURL", MessageType.FILE_DEPLOYMENT);
                }
            }
        }
    }

    /**
     * Builds a new list on each call, with one entry per FileDeployment node under root.
     */
    public List<FileEntry> getFileDeployments() {
        List<FileEntry> fileEntries = new ArrayList<>();

        List<MessageNode> fileNodes = root.findNodes("FileDeployment");
        for (MessageNode node : fileNodes) {
            fileEntries.add(new FileEntry(node));
        }

        return fileEntries;
    }

    public static class FileEntry {
        private final MessageNode node;

        public FileEntry(MessageNode node) {
            this.node = node;
        }

        public String getSha1() {
            return node.getSubValue("SHA1");
        }

        /**
         * Boxed so that an absent ID can come back as null, which execute checks before comparing.
         */
        public Long getDeploymentId() { return node.getLong("DeploymentID"); }

        public DeploymentType getDeploymentType() {
            return DeploymentType.fromCode(node.getSubValue("DeploymentType"));
        }

        public String getGuid() {
            return  node.getSubValue("GUID");
        }

        public String getName() { return node.getSubValue("Name"); }

        /**
         * Size is also boxed and is never checked in execute, so callers must cope with whatever
         * getLong returns when the element is absent.
         */
        public Long getSize() {
            return  node.getLong("Size");
        }

        public String getDownloadUrl() {
            return  node.getSubValue("DownloadURL");
        }

        public String getDeploymentPath() {
            return  node.getSubValue("DeploymentPath");
        }

        /**
         * Returns a primitive boolean read straight from the node, with no fallback applied here.
         */
        public boolean isExtractArchive() {
            return  node.getBoolean("ExtractArchive");
        }
    }
}
