/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.application.ApplicationPolicy
 * (the Knox SDK is not publicly served). It keeps the lists and modes its setters set; every call
 * first passes EnterpriseDeviceManager.enforceLicense(), which refuses it while no Knox licence is
 * activated (always, in this stand-in).
 */
package com.samsung.android.knox.application;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationPolicy {

    private final String adminPackage;
    private final List<String> whitelist = new ArrayList<>();
    private final List<String> blacklist = new ArrayList<>();
    private final List<String> forceStopBlacklist = new ArrayList<>();
    private final Set<String> disabledApps = new HashSet<>();
    private final Set<String> uninstallDisabledApps = new HashSet<>();
    private final Set<String> disabledSystemApps = new HashSet<>();
    private final Map<String, Set<String>> grantedPermissions = new HashMap<>();
    private final List<String> installedApks = new ArrayList<>();
    private int installationMode = 1;
    private int uninstallationMode = 1;

    public ApplicationPolicy(String adminPackage) {
        this.adminPackage = adminPackage;
    }

    public synchronized boolean setApplicationUninstallationMode(int mode) {
        EnterpriseDeviceManager.enforceLicense();
        uninstallationMode = mode;
        return true;
    }

    public synchronized int getApplicationUninstallationMode() {
        EnterpriseDeviceManager.enforceLicense();
        return uninstallationMode;
    }

    private synchronized boolean setSystemAppEnabled(String name, boolean enabled) {
        EnterpriseDeviceManager.enforceLicense();
        if (enabled)
            disabledSystemApps.remove(name);
        else
            disabledSystemApps.add(name);
        return true;
    }

    public boolean enableAndroidBrowser() {
        return setSystemAppEnabled("browser", true);
    }

    public boolean disableAndroidBrowser() {
        return setSystemAppEnabled("browser", false);
    }

    public boolean enableAndroidMarket() {
        return setSystemAppEnabled("market", true);
    }

    public boolean disableAndroidMarket() {
        return setSystemAppEnabled("market", false);
    }

    public boolean enableVoiceDialer() {
        return setSystemAppEnabled("voicedialer", true);
    }

    public boolean disableVoiceDialer() {
        return setSystemAppEnabled("voicedialer", false);
    }

    public boolean enableYouTube() {
        return setSystemAppEnabled("youtube", true);
    }

    public boolean disableYouTube() {
        return setSystemAppEnabled("youtube", false);
    }

    private List<AppControlInfo> asControlInfo(List<String> list) {
        List<AppControlInfo> result = new ArrayList<>();
        if (!list.isEmpty()) {
            AppControlInfo info = new AppControlInfo();
            info.adminPackageName = adminPackage;
            info.entries = new ArrayList<>(list);
            result.add(info);
        }
        return result;
    }

    public synchronized List<AppControlInfo> getAppPackageNamesAllWhiteLists() {
        EnterpriseDeviceManager.enforceLicense();
        return asControlInfo(whitelist);
    }

    public synchronized List<AppControlInfo> getAppPackageNamesAllBlackLists() {
        EnterpriseDeviceManager.enforceLicense();
        return asControlInfo(blacklist);
    }

    public synchronized boolean addAppPackageNameToWhiteList(String packageName) {
        EnterpriseDeviceManager.enforceLicense();
        if (!whitelist.contains(packageName))
            whitelist.add(packageName);
        return true;
    }

    public synchronized boolean removeAppPackageNameFromWhiteList(String packageName) {
        EnterpriseDeviceManager.enforceLicense();
        return whitelist.remove(packageName);
    }

    public synchronized boolean addAppPackageNameToBlackList(String packageName) {
        EnterpriseDeviceManager.enforceLicense();
        if (!blacklist.contains(packageName))
            blacklist.add(packageName);
        return true;
    }

    public synchronized boolean removeAppPackageNameFromBlackList(String packageName) {
        EnterpriseDeviceManager.enforceLicense();
        return blacklist.remove(packageName);
    }

    public synchronized boolean setEnableApplication(String packageName) {
        EnterpriseDeviceManager.enforceLicense();
        disabledApps.remove(packageName);
        return true;
    }

    public synchronized boolean setDisableApplication(String packageName) {
        EnterpriseDeviceManager.enforceLicense();
        disabledApps.add(packageName);
        return true;
    }

    public synchronized boolean getApplicationUninstallationEnabled(String packageName) {
        EnterpriseDeviceManager.enforceLicense();
        return !uninstallDisabledApps.contains(packageName);
    }

    public synchronized void setApplicationUninstallationEnabled(String packageName) {
        EnterpriseDeviceManager.enforceLicense();
        uninstallDisabledApps.remove(packageName);
    }

    public synchronized boolean uninstallApplication(String packageName, boolean keepData) {
        EnterpriseDeviceManager.enforceLicense();
        if (uninstallDisabledApps.contains(packageName))
            return false;
        disabledApps.remove(packageName);
        if (!keepData)
            grantedPermissions.remove(packageName);
        return true;
    }

    public synchronized boolean setApplicationInstallationMode(int mode) {
        EnterpriseDeviceManager.enforceLicense();
        installationMode = mode;
        return true;
    }

    public synchronized int getApplicationInstallationMode() {
        EnterpriseDeviceManager.enforceLicense();
        return installationMode;
    }

    public synchronized boolean installApplication(String apkPath, boolean installOnSdCard) {
        EnterpriseDeviceManager.enforceLicense();
        if (apkPath == null || !new File(apkPath).isFile())
            return false;
        installedApks.add(apkPath);
        return true;
    }

    public synchronized boolean updateApplication(String apkPath) {
        return installApplication(apkPath, false);
    }

    public synchronized List<String> getPackagesFromForceStopBlackList() {
        EnterpriseDeviceManager.enforceLicense();
        return new ArrayList<>(forceStopBlacklist);
    }

    public synchronized boolean addPackagesToForceStopBlackList(List<String> packages) {
        EnterpriseDeviceManager.enforceLicense();
        for (String pkg : packages)
            if (!forceStopBlacklist.contains(pkg))
                forceStopBlacklist.add(pkg);
        return true;
    }

    public synchronized boolean removePackagesFromForceStopBlackList(List<String> packages) {
        EnterpriseDeviceManager.enforceLicense();
        return forceStopBlacklist.removeAll(packages);
    }

    /**
     * @param state 1 grants the permissions, anything else revokes them
     * @return 0 on success
     */
    public synchronized int applyRuntimePermissions(AppIdentity appIdentity, List<String> permissions, int state) {
        EnterpriseDeviceManager.enforceLicense();
        if (appIdentity == null || appIdentity.getPackageName() == null || permissions == null)
            return -1;
        Set<String> granted = grantedPermissions.get(appIdentity.getPackageName());
        if (granted == null) {
            granted = new HashSet<>();
            grantedPermissions.put(appIdentity.getPackageName(), granted);
        }
        if (state == 1)
            granted.addAll(permissions);
        else
            granted.removeAll(permissions);
        return 0;
    }
}
