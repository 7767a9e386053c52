package app.payload;

import app.security.SecurityAction;

/**
 * UPDATE_CLIENT: where to download the new client package and its checksum.
 */
public class ClientUpdatePayload extends SecurityAction {
    private final String downloadUrl;
    private final String checksum;

    public ClientUpdatePayload(String aDownloadUrl, String aChecksum) {
        downloadUrl = aDownloadUrl;
        checksum = aChecksum;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getChecksum() {
        return checksum;
    }
}
