/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.location.LocationPolicy (the Knox SDK is
 * not publicly served). It keeps whether the user may switch GPS and whether GPS is on, as set. Every call first passes EnterpriseDeviceManager.enforceLicense(),
 * which refuses it while no Knox licence is activated (always, in this stand-in).
 */
package com.samsung.android.knox.location;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.HashMap;
import java.util.Map;

public class LocationPolicy {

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

    public boolean setGPSStateChangeAllowed(boolean value) {
        return set("gpsStateChange", value);
    }

    public boolean startGPS(boolean value) {
        return set("gpsOn", value);
    }

    public boolean isGPSStateChangeAllowed() {
        return get("gpsStateChange", true);
    }

    public boolean isGPSOn() {
        return get("gpsOn", true);
    }
}
