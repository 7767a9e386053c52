/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.restriction.RoamingPolicy (the Knox SDK is
 * not publicly served). It keeps the roaming data, push, sync and voice states as set; unset states read as enabled. Every call first passes the licence
 * check of LicensedSettings.
 */
package com.samsung.android.knox.restriction;

import com.samsung.android.knox.LicensedSettings;

public class RoamingPolicy extends LicensedSettings {

    public boolean setRoamingData(boolean value) {
        return set("data", value);
    }

    public boolean setRoamingPush(boolean value) {
        return set("push", value);
    }

    public boolean setRoamingSync(boolean value) {
        return set("sync", value);
    }

    public boolean setRoamingVoiceCalls(boolean value) {
        return set("voiceCalls", value);
    }

    public boolean isRoamingDataEnabled() {
        return get("data", true);
    }

    public boolean isRoamingVoiceCallsEnabled() {
        return get("voiceCalls", true);
    }
}
