/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.EnterpriseDeviceManager (the
 * Knox SDK is not publicly served). It hands out one set of policy objects per process, each of
 * which keeps the state its setters set. No Knox licence is ever activated here (see
 * license.KnoxEnterpriseLicenseManager), so every policy call is refused with a SecurityException,
 * as on a device whose admin holds no Knox licence. getAPILevel() answers as on a device without
 * Knox (-1) unless a run sets the system property "knox.api.level".
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.accounts.EmailAccountPolicy;
import com.samsung.android.knox.accounts.ExchangeAccountPolicy;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.samsung.android.knox.location.LocationPolicy;
import com.samsung.android.knox.net.wifi.WifiPolicy;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.knox.restriction.RoamingPolicy;

import java.util.HashSet;
import java.util.Set;

public class EnterpriseDeviceManager {

    private static EnterpriseDeviceManager instance;

    private final ApplicationPolicy applicationPolicy;
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final BluetoothPolicy bluetoothPolicy = new BluetoothPolicy();
    private final PhoneRestrictionPolicy phoneRestrictionPolicy = new PhoneRestrictionPolicy();
    private final LocationPolicy locationPolicy = new LocationPolicy();
    private final WifiPolicy wifiPolicy = new WifiPolicy();
    private final RoamingPolicy roamingPolicy = new RoamingPolicy();
    private final DeviceInventory deviceInventory = new DeviceInventory();
    private final KioskMode kioskMode = new KioskMode();
    private final ExchangeAccountPolicy exchangeAccountPolicy = new ExchangeAccountPolicy();
    private final EmailAccountPolicy emailAccountPolicy = new EmailAccountPolicy();
    private final Set<String> nonRemovableAdmins = new HashSet<>();
    private final String ownPackage;

    private EnterpriseDeviceManager(Context context) {
        ownPackage = context.getPackageName();
        applicationPolicy = new ApplicationPolicy(ownPackage);
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        if (instance == null)
            instance = new EnterpriseDeviceManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    /**
     * Knox API level of the device; -1 on a device without Knox.
     */
    public static int getAPILevel() {
        return Integer.getInteger("knox.api.level", -1);
    }

    /**
     * Every policy call passes here first: without an activated Knox licence the device refuses it.
     */
    public static void enforceLicense() {
        if (getAPILevel() <= 0)
            throw new SecurityException("Knox is not present on this device");
        if (!KnoxEnterpriseLicenseManager.isLicenseActive())
            throw new SecurityException("Admin does not hold an activated Knox license");
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public BluetoothPolicy getBluetoothPolicy() {
        return bluetoothPolicy;
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return phoneRestrictionPolicy;
    }

    public LocationPolicy getLocationPolicy() {
        return locationPolicy;
    }

    public WifiPolicy getWifiPolicy() {
        return wifiPolicy;
    }

    public RoamingPolicy getRoamingPolicy() {
        return roamingPolicy;
    }

    public DeviceInventory getDeviceInventory() {
        return deviceInventory;
    }

    public KioskMode getKioskMode() {
        return kioskMode;
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return exchangeAccountPolicy;
    }

    public EmailAccountPolicy getEmailAccountPolicy() {
        return emailAccountPolicy;
    }

    public boolean setAdminRemovable(boolean removable) {
        return setAdminRemovable(removable, ownPackage);
    }

    public boolean getAdminRemovable() {
        return getAdminRemovable(ownPackage);
    }

    public synchronized boolean setAdminRemovable(boolean removable, String packageName) {
        enforceLicense();
        if (removable)
            nonRemovableAdmins.remove(packageName);
        else
            nonRemovableAdmins.add(packageName);
        return true;
    }

    public synchronized boolean getAdminRemovable(String packageName) {
        enforceLicense();
        return !nonRemovableAdmins.contains(packageName);
    }
}
