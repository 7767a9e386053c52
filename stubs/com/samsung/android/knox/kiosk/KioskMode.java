/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.kiosk.KioskMode (the Knox SDK is
 * not publicly served). It keeps the kiosk home package, the blocked hardware keys and the bar,
 * task manager and multi-window states as set. Every call first passes
 * EnterpriseDeviceManager.enforceLicense(), which refuses it while no Knox licence is activated
 * (always, in this stand-in).
 */
package com.samsung.android.knox.kiosk;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.ArrayList;
import java.util.List;

public class KioskMode {

    private final List<Integer> blockedKeys = new ArrayList<>();
    private String kioskHomePackage;
    private boolean statusBarHidden;
    private boolean navigationBarHidden;
    private boolean taskManagerAllowed = true;
    private boolean multiWindowModeAllowed = true;

    public synchronized List<Integer> allowHardwareKeys(List<Integer> keyCodes, boolean allow) {
        EnterpriseDeviceManager.enforceLicense();
        List<Integer> changed = new ArrayList<>();
        for (Integer key : keyCodes) {
            if (allow ? blockedKeys.remove(key) : !blockedKeys.contains(key) && blockedKeys.add(key))
                changed.add(key);
        }
        return changed;
    }

    public synchronized List<Integer> getAllBlockedHardwareKeys() {
        EnterpriseDeviceManager.enforceLicense();
        return new ArrayList<>(blockedKeys);
    }

    public synchronized boolean hideStatusBar(boolean hide) {
        EnterpriseDeviceManager.enforceLicense();
        statusBarHidden = hide;
        return true;
    }

    public synchronized boolean hideNavigationBar(boolean hide) {
        EnterpriseDeviceManager.enforceLicense();
        navigationBarHidden = hide;
        return true;
    }

    public synchronized boolean allowTaskManager(boolean allow) {
        EnterpriseDeviceManager.enforceLicense();
        taskManagerAllowed = allow;
        return true;
    }

    public synchronized boolean allowMultiWindowMode(boolean allow) {
        EnterpriseDeviceManager.enforceLicense();
        multiWindowModeAllowed = allow;
        return true;
    }

    public synchronized void enableKioskMode(String packageName) {
        EnterpriseDeviceManager.enforceLicense();
        kioskHomePackage = packageName;
    }

    public synchronized void disableKioskMode() {
        EnterpriseDeviceManager.enforceLicense();
        kioskHomePackage = null;
    }

    public synchronized boolean isKioskModeEnabled() {
        EnterpriseDeviceManager.enforceLicense();
        return kioskHomePackage != null;
    }

    public synchronized boolean isMultiWindowModeAllowed() {
        EnterpriseDeviceManager.enforceLicense();
        return multiWindowModeAllowed;
    }

    public synchronized boolean isNavigationBarHidden() {
        EnterpriseDeviceManager.enforceLicense();
        return navigationBarHidden;
    }

    public synchronized boolean isStatusBarHidden() {
        EnterpriseDeviceManager.enforceLicense();
        return statusBarHidden;
    }

    public synchronized boolean isSystemBarHidden() {
        EnterpriseDeviceManager.enforceLicense();
        return statusBarHidden && navigationBarHidden;
    }

    public synchronized boolean isTaskManagerAllowed() {
        EnterpriseDeviceManager.enforceLicense();
        return taskManagerAllowed;
    }

    public synchronized String getKioskHomePackage() {
        EnterpriseDeviceManager.enforceLicense();
        return kioskHomePackage;
    }
}
