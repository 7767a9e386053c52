package app.model;

/**
 * Server message types. The header Android-MessageType carries the constant's name.
 */
public enum MessageType {
    ACKNOWLEDGE,
    AFW_APP_CONFIG,
    AFW_APP_DEPLOYMENT_STATUS,
    APP_DEPLOYMENT,
    APP_DEPLOYMENT_STATUS,
    CERTIFICATE_DEPLOYMENT,
    CERTIFICATE_DEPLOYMENT_STATUS,
    DEVICE_STATUS,
    ERROR,
    FILE_DEPLOYMENT,
    FILE_DEPLOYMENT_STATUS,
    INVENTORY,
    LOCATION,
    NOTIFICATION_MESSAGE,
    NOTIFICATION_MESSAGE_STATUS,
    POLICY_DEPLOYMENT,
    POLICY_DEPLOYMENT_STATUS,
    QUERY,
    REGISTER,
    REGISTRATION_RESPONSE,
    RENEW_KEY,
    RENEW_KEY_RESPONSE,
    SECURITY_ACTION,
    SECURITY_ACTION_STATUS,
    SETTINGS;

    /**
     * Null or unknown names return null.
     */
    public static MessageType fromName(String name) {
        if (name == null) {
            return null;
        }
        for (MessageType t : MessageType.values()) {
            if (t.name().equals(name.trim())) {
                return t;
            }
        }
        return null;
    }

    public String toHeaderValue() {
        return name();
    }
}
