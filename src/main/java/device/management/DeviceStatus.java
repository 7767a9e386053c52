package device.management;

import app.message.AbstractMessage;
import app.model.MessageType;

/**
 * The DeviceStatus message transports a device status or a list of device statuses.
 */
public class DeviceStatus extends AbstractMessage {
    /**
     * Initializes a new instance of the DeviceStatus class.
     */
    public DeviceStatus() {
        super(MessageType.DEVICE_STATUS);
    }

    @Override
    protected AbstractMessage copy() {
        return new DeviceStatus(this);
    }

    /**
     * Gets whether the message contains no entries.
     *
     * @return <p>True if the root node has no children.</p>
     */
    @SuppressWarnings("UnusedDeclaration")
    public Boolean hasNoApplications() {
        // True only when the root has no children at all, so a message with just kiosk mode set
        // returns false.
        return root.getChildren().isEmpty();
    }

    /**
     * Sets the status of Kiosk Mode.
     *
     * @param enabled The status of Kiosk Mode.
     * @param appId   The current kiosk mode app package.
     */
    @SuppressWarnings({"UnusedDeclaration", "BooleanParameter"})
    public void setKioskMode(final Boolean enabled, final String appId) {
        root.setSubNodeValue3("KioskModeEnabled", enabled);
        // The app id is an attribute on the same KioskModeEnabled element that holds the flag.
        root.setSubNodeValue("KioskModeEnabled/@KioskModeApp", appId);
    }

    private DeviceStatus(final DeviceStatus messageToCopy) {
        super(messageToCopy);
    }
}
