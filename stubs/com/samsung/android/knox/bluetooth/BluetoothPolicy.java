/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.bluetooth.BluetoothPolicy (the Knox SDK is
 * not publicly served). It keeps the discoverable state as set; unset reads as enabled. Every call first passes the licence
 * check of LicensedSettings.
 */
package com.samsung.android.knox.bluetooth;

import com.samsung.android.knox.LicensedSettings;

public class BluetoothPolicy extends LicensedSettings {

    public boolean setDiscoverableState(boolean value) {
        return set("discoverable", value);
    }

    public boolean isDiscoverableEnabled() {
        return get("discoverable", true);
    }
}
