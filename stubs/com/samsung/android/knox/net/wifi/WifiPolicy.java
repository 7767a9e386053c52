/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.net.wifi.WifiPolicy (the Knox SDK is
 * not publicly served). It keeps whether open access points and Wi-Fi state changes are allowed, as set. Every call first passes EnterpriseDeviceManager.enforceLicense(),
 * which refuses it while no Knox licence is activated (always, in this stand-in).
 */
package com.samsung.android.knox.net.wifi;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.HashMap;
import java.util.Map;

public class WifiPolicy {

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

    public boolean allowOpenWifiAp(boolean value) {
        return set("openWifiAp", value);
    }

    public boolean setWifiStateChangeAllowed(boolean value) {
        return set("wifiStateChange", value);
    }

    public boolean isOpenWifiApAllowed() {
        return get("openWifiAp", true);
    }

    public boolean isWifiStateChangeAllowed() {
        return get("wifiStateChange", true);
    }
}
