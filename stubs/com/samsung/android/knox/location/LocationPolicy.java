/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.location.LocationPolicy (the Knox SDK is
 * not publicly served). It keeps whether the user may switch GPS and whether GPS is on, as set. Every call first passes the licence
 * check of LicensedSettings.
 */
package com.samsung.android.knox.location;

import com.samsung.android.knox.LicensedSettings;

public class LocationPolicy extends LicensedSettings {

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
