/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.deviceinfo.DeviceInventory (the
 * Knox SDK is not publicly served): reads the device serial number from the platform. The call
 * first passes EnterpriseDeviceManager.enforceLicense(), which refuses it while no Knox licence is
 * activated (always, in this stand-in).
 */
package com.samsung.android.knox.deviceinfo;

import android.os.Build;

import com.samsung.android.knox.EnterpriseDeviceManager;

public class DeviceInventory {

    public String getSerialNumber() {
        EnterpriseDeviceManager.enforceLicense();
        return Build.getSerial();
    }
}
