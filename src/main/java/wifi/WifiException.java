/*
 * Carries a fixed ErrorCode, and that code's message becomes the exception message.
 */
package wifi;

/**
 * Exception thrown when usage of WifiManager or other Android-System WiFI related classes does not
 * go as expected.
 */
public class WifiException extends Exception {
    private final ErrorCode errorCode;
    public WifiException(ErrorCode aErrorCode) {
        // The message comes from the enum, so a null code throws NullPointerException here.
        super(aErrorCode.getMessage());
        errorCode = aErrorCode;
    }

    /**
     * Each constant pairs one WiFi failure kind with its fixed, human-readable message text.
     */
    public enum ErrorCode {
        WIFI_DISABLED("WiFi is disabled on device and enabling it has failed"),
        ADDING_NETWORK_FAILED("Failed to add WiFi network"),
        UPDATING_NETWORK_FAILED("Failed to update WiFi network"),
        SAVING_CONFIGURATION_FAILED("Failed to save WiFi configuration"),
        ENABLING_NETWORK_FAILED("Failed to enable WiFi network"),
        REMOVING_NETWORK_FAILED("Failed to remove WiFi network"),
        UNKNOWN_ERROR("Operation failed for unknown reason");

        private final String message;

        ErrorCode(String aMessage) {
            message = aMessage;
        }

        public String getMessage() {
            return message;
        }
    }
}
