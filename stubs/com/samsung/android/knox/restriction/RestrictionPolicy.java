/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.restriction.RestrictionPolicy (the Knox SDK is
 * not publicly served). It keeps each device feature's allowed state as set; a feature never set reads as allowed. Every call first passes the licence
 * check of LicensedSettings.
 */
package com.samsung.android.knox.restriction;

import com.samsung.android.knox.LicensedSettings;

public class RestrictionPolicy extends LicensedSettings {

    public boolean allowAndroidBeam(boolean value) {
        return set("androidBeam", value);
    }

    public boolean allowAudioRecord(boolean value) {
        return set("audioRecord", value);
    }

    public boolean setBackgroundData(boolean value) {
        return set("backgroundData", value);
    }

    public boolean setBackup(boolean value) {
        return set("backup", value);
    }

    public boolean allowBluetooth(boolean value) {
        return set("bluetooth", value);
    }

    public boolean setCameraState(boolean value) {
        return set("camera", value);
    }

    public boolean setCellularData(boolean value) {
        return set("cellularData", value);
    }

    public boolean setClipboardEnabled(boolean value) {
        return set("clipboard", value);
    }

    public boolean allowFactoryReset(boolean value) {
        return set("factoryReset", value);
    }

    public boolean allowGoogleCrashReport(boolean value) {
        return set("googleCrashReport", value);
    }

    public boolean setMicrophoneState(boolean value) {
        return set("microphone", value);
    }

    public boolean setAllowNonMarketApps(boolean value) {
        return set("nonMarketApps", value);
    }

    public boolean allowOTAUpgrade(boolean value) {
        return set("otaUpgrade", value);
    }

    public boolean allowPowerOff(boolean value) {
        return set("powerOff", value);
    }

    public boolean allowSafeMode(boolean value) {
        return set("safeMode", value);
    }

    public boolean setScreenCapture(boolean value) {
        return set("screenCapture", value);
    }

    public boolean setSdCardState(boolean value) {
        return set("sdCard", value);
    }

    public boolean allowSDCardWrite(boolean value) {
        return set("sdCardWrite", value);
    }

    public boolean allowSettingsChanges(boolean value) {
        return set("settingsChanges", value);
    }

    public boolean allowStopSystemApp(boolean value) {
        return set("stopSystemApp", value);
    }

    public boolean setTethering(boolean value) {
        return set("tethering", value);
    }

    public boolean allowUsbHostStorage(boolean value) {
        return set("usbHostStorage", value);
    }

    public boolean setUsbDebuggingEnabled(boolean value) {
        return set("usbDebugging", value);
    }

    public boolean allowWiFi(boolean value) {
        return set("wifi", value);
    }

    public boolean allowFirmwareRecovery(boolean value) {
        return set("firmwareRecovery", value);
    }

    public boolean isAndroidBeamAllowed() {
        return get("androidBeam", true);
    }

    public boolean isAudioRecordAllowed() {
        return get("audioRecord", true);
    }

    public boolean isBackgroundDataEnabled() {
        return get("backgroundData", true);
    }

    public boolean isBackupAllowed(boolean showMessage) {
        return get("backup", true);
    }

    public boolean isBluetoothEnabled(boolean showMessage) {
        return get("bluetooth", true);
    }

    public boolean isCameraEnabled(boolean showMessage) {
        return get("camera", true);
    }

    public boolean isCellularDataAllowed() {
        return get("cellularData", true);
    }

    public boolean isClipboardAllowed(boolean showMessage) {
        return get("clipboard", true);
    }

    public boolean isFactoryResetAllowed() {
        return get("factoryReset", true);
    }

    public boolean isGoogleCrashReportAllowed() {
        return get("googleCrashReport", true);
    }

    public boolean isMicrophoneEnabled(boolean showMessage) {
        return get("microphone", true);
    }

    public boolean isNonMarketAppAllowed() {
        return get("nonMarketApps", true);
    }

    public boolean isOTAUpgradeAllowed() {
        return get("otaUpgrade", true);
    }

    public boolean isPowerOffAllowed() {
        return get("powerOff", true);
    }

    public boolean isSafeModeAllowed() {
        return get("safeMode", true);
    }

    public boolean isScreenCaptureEnabled(boolean showMessage) {
        return get("screenCapture", true);
    }

    public boolean isSdCardEnabled() {
        return get("sdCard", true);
    }

    public boolean isSDCardWriteAllowed() {
        return get("sdCardWrite", true);
    }

    public boolean isSettingsChangesAllowed(boolean showMessage) {
        return get("settingsChanges", true);
    }

    public boolean isStopSystemAppAllowed() {
        return get("stopSystemApp", true);
    }

    public boolean isTetheringEnabled() {
        return get("tethering", true);
    }

    public boolean isUsbHostStorageAllowed() {
        return get("usbHostStorage", true);
    }

    public boolean isUsbDebuggingEnabled() {
        return get("usbDebugging", true);
    }

    public boolean isWiFiEnabled(boolean showMessage) {
        return get("wifi", true);
    }

    public boolean isFirmwareRecoveryAllowed(boolean showMessage) {
        return get("firmwareRecovery", true);
    }
}
