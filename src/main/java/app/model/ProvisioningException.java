package app.model;

/**
 * Checked failure of a provisioning or enforcement step; the message tells the user or the
 * server what went wrong.
 */
public class ProvisioningException extends Exception {

    public ProvisioningException(String message) {
        super(message);
    }
}
