/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.bluetooth.BluetoothPolicy (the Knox SDK is
 * not publicly served). It keeps the discoverable state as set; unset reads as enabled. Every call first passes EnterpriseDeviceManager.enforceLicense(),
 * which refuses it while no Knox licence is activated (always, in this stand-in).
 */
package com.samsung.android.knox.bluetooth;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.HashMap;
import java.util.Map;

public class BluetoothPolicy {

    private final Map<String, Boolean> states = new HashMap<>();

    private synchronized boolean set(String key, boolean value) {
        EnterpriseDeviceManager.enforceLicense();
        states.put(key, value);
        return true;
    }

    private synchronized boolean get(String key, boolean byDefault) {
        EnterpriseDeviceManager.enforceLicense();
        Boolean value = states.get(key);
        return value != null ? value : byDefault;
    }

    public boolean setDiscoverableState(boolean value) {
        return set("discoverable", value);
    }

    public boolean isDiscoverableEnabled() {
        return get("discoverable", true);
    }
}
