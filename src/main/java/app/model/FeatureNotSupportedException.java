package app.model;

/**
 * Thrown when a feature the policy asks for is not available on this device or platform level.
 */
public class FeatureNotSupportedException extends Exception {

    public FeatureNotSupportedException(String message) {
        super(message);
    }
}
