/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.net.wifi.WifiPolicy (the Knox SDK is
 * not publicly served). It keeps whether open access points and Wi-Fi state changes are allowed, as set. Every call first passes the licence
 * check of LicensedSettings.
 */
package com.samsung.android.knox.net.wifi;

import com.samsung.android.knox.LicensedSettings;

public class WifiPolicy extends LicensedSettings {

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
