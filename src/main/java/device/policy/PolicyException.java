package device.policy;

/**
 * A checked failure of a device or profile administrator call. The message tells the user or the
 * server why the policy could not be applied.
 */
public class PolicyException extends Exception {
    public PolicyException(String message) {
        super(message);
    }
}
