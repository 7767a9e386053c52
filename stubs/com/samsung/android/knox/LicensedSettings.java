/*
 * Part of the Samsung Knox SDK stand-in, not a class of the SDK: the on/off settings that a policy object of
 * the stand-in keeps. Each read and write first passes EnterpriseDeviceManager.enforceLicense(), which refuses
 * it while no Knox licence is activated (always, in this stand-in).
 */
package com.samsung.android.knox;

import java.util.HashMap;
import java.util.Map;

public class LicensedSettings {

    private final Map<String, Boolean> states = new HashMap<>();

    protected synchronized boolean set(String key, boolean value) {
        EnterpriseDeviceManager.enforceLicense();
        states.put(key, value);
        return true;
    }

    protected synchronized boolean get(String key, boolean byDefault) {
        EnterpriseDeviceManager.enforceLicense();
        Boolean value = states.get(key);
        return value != null ? value : byDefault;
    }
}
