/*
 * Reads certificate deployment entries from a message tree and validates them. execute collects
 * entries through getCertificateDeployments and requires a deployment GUID, a certificate GUID, a
 * known deployment type and contents for each one, throwing MissingItemException at the first
 * failure. Contents and password are stored Base64-encoded and are decoded on every getter call,
 * so validating an entry already decodes its contents once.
 */
package response2;

import android.text.TextUtils;
import android.util.Base64;

import app.message.MissingItemException;
import app.message.Message2;
import app.message.MessageNode;
import app.model.DeploymentType;
import app.model.MessageType;

import java.util.ArrayList;
import java.util.List;

public class CertificateDeployment extends Message2 {

    public CertificateDeployment(MessageNode root) {
        super(root, MessageType.CERTIFICATE_DEPLOYMENT);
    }

    @Override
    public void execute() throws MissingItemException {

        List<CertificateEntry> certificateEntries = getCertificateDeployments();
        // A message with no CertificateDeployment node is rejected outright.
        if (certificateEntries.isEmpty()) {
            throw new MissingItemException("CertificateDeployment", MessageType.CERTIFICATE_DEPLOYMENT);
        }

        for (CertificateEntry entry : certificateEntries) {

            if (TextUtils.isEmpty(entry.getDeploymentGuid())) {
                throw new MissingItemException("DeploymentGUID", MessageType.CERTIFICATE_DEPLOYMENT);
            }

            if (TextUtils.isEmpty(entry.getCertificateGuid())) {
                throw new MissingItemException("CertificateGUID", MessageType.CERTIFICATE_DEPLOYMENT);
            }

            if (entry.getDeploymentType() == DeploymentType.UNKNOWN) {
                throw new MissingItemException("DeploymentType", MessageType.CERTIFICATE_DEPLOYMENT);
            }

            // This check only catches an absent Contents element. An empty Contents string decodes
            // to a zero-length array, which is not null and so passes.
            if (entry.getContents() == null) {
                throw new MissingItemException("Contents", MessageType.CERTIFICATE_DEPLOYMENT);
            }
        }
    }

    /**
     * Builds a new list on each call, with one entry per CertificateDeployment node under root.
     */
    public List<CertificateEntry> getCertificateDeployments() {
        List<CertificateEntry> certificateEntries = new ArrayList<>();

        List<MessageNode> certificateNodes = root.findNodes("CertificateDeployment");
        for (MessageNode node : certificateNodes) {
            certificateEntries.add(new CertificateEntry(node));
        }

        return certificateEntries;
    }

    public static class CertificateEntry {
        private final MessageNode node;

        public CertificateEntry(MessageNode node) {
            this.node = node;
        }

        public String getCertificateGuid() { return node.getSubValue("CertificateGUID"); }

        public byte[] getContents() {
            String encodedContents = node.getSubValue("Contents");
            // An absent element gives null rather than an empty array, which is what execute tests
            // for.
            if (encodedContents == null) return null;

            // Decodes with Base64.DEFAULT. Android's decoder throws IllegalArgumentException on
            // malformed input instead of returning null.
            return Base64.decode(encodedContents, Base64.DEFAULT);
        }

        public String getDeploymentGuid() { return node.getSubValue("DeploymentGUID"); }

        public DeploymentType getDeploymentType() {
            return DeploymentType.fromCode(node.getSubValue("DeploymentType"));
        }

        /**
         * The password is optional: execute never checks it, and an absent element gives null.
         */
        public String getPassword() {
            String encodedPassword = node.getSubValue("Password");
            if (encodedPassword == null) return null;

            // The decoded bytes become a String in the platform default charset, because no
            // charset is passed.
            return new String(Base64.decode(encodedPassword, Base64.DEFAULT));
        }
    }
}
