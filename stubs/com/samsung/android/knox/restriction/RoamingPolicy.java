/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.restriction.RoamingPolicy (the Knox SDK is
 * not publicly served). It keeps the roaming data, push, sync and voice states as set; unset states read as enabled. Every call first passes EnterpriseDeviceManager.enforceLicense(),
 * which refuses it while no Knox licence is activated (always, in this stand-in).
 */
package com.samsung.android.knox.restriction;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.HashMap;
import java.util.Map;

public class RoamingPolicy {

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
