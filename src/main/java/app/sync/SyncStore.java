package app.sync;

import device.management.DeviceStatus;

/**
 * The device status values still to be reported to the server.
 */
public interface SyncStore {
    /**
     * @return a DEVICE_STATUS message holding the values not yet reported; it has no entries when
     * everything has been reported.
     */
    DeviceStatus getDeviceStatus();

    /**
     * Marks every pending value as reported.
     */
    void markReported();
}
