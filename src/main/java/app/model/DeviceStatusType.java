package app.model;

/**
 * Kinds of device status the client reports; the name keys the stored last-reported value.
 */
public enum DeviceStatusType {
    KIOSK_MODE
}
