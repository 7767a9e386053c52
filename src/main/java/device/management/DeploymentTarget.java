package device.management;

/**
 * A status message that reports on one stored record. The record's id is sent as the
 * Android-RequestID header, and the echoed request is matched back to the record with it.
 */
public interface DeploymentTarget {
    String getTargetId();
}
