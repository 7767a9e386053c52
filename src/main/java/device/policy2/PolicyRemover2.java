package device.policy2;

import app.data.PackageRestrictionRecord;
import app.data.ContactRecord;
import app.data.DeploymentRecord;
import app.data.RestrictionRecord2;
import app.data.WallpaperDeployment;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;

import java.util.List;

import app.model.PackageListMode;
import app.model.DeviceUtils;
import app.model.ProvisioningException;
import app.model.LocationProvider;
import app.model.ManagementMode;
import app.model.PolicyType;
import app.model.SettingValue;
import app.model.ServiceLocator;
import app.model.SwitchState;
import app.model.SdkChecks;
import app.model.WallpaperLocation;

import device.policy.DevicePolicyController2;

import app.database.ResourceStore;
import app.database.ProfileStore;
import app.database.ScheduleStore;
import app.database.RestrictionDao;
import app.database.DeploymentStatusDatabase;

/**
 * Removes policies of the {@link PolicyType} types.
 */
final class PolicyRemover2 implements PolicyRemover {
    private final Context context;
    private final PasswordPolicyRemovalStrategy wallpaperPolicyRemover;

    /** Constructor */
    PolicyRemover2(Context aApplicationContext, PasswordPolicyRemovalStrategy aWallpaperRemover) {
        context = aApplicationContext;
        wallpaperPolicyRemover = aWallpaperRemover;
    }

    /**
     * Remove all Android for Work restrictions.
     *
     * @param aGuid GUID of the policy.
     */
    private void b(String aGuid) {
        ResourceStore androidForWorkRestrictionsPolicyCursor = app.database.DatabaseFactory
            .createDeviceDatabase(context)
        ;
        try {
            // The stored rows are deleted first and stay deleted even when the device-wide clear
            // below fails.
            androidForWorkRestrictionsPolicyCursor.deleteByGuid(aGuid);
        } finally {
            androidForWorkRestrictionsPolicyCursor.close();
        }
        // Clear AFW restrictions
        try {
            // setAggregateAfwRestrictions takes no GUID: it re-applies what the remaining deployments store. A failure
            // because the mode is not Work Profile or Fully Managed is only logged as a warning,
            // so the removal still succeeds.
            ServiceLocator
                .getPolicyManager()
                .setAggregateAfwRestrictions()
            ;
        } catch (ProvisioningException | device.policy.PolicyException e) {
            logging.FileLogger.warnWithThrowable(
                "PolicyRemover",
                e,
                "removeAFWRestrictionsPolicy(): not Work Profile or Fully Managed"
            );
        }
    }

    /**
     * Deactivate always-on VPN
     *
     *@throws device.policy.PolicyException When the device admin is not available
     */
    private void c() throws ProvisioningException, device.policy.PolicyException {
        DevicePolicyController2 proxyDeviceAdmin = ServiceLocator
            .getDevicePolicyController()
        ;
        // The VPN package is cleared only when one is set. With none set, no admin call is made.
        if (proxyDeviceAdmin.getAlwaysOnVpnPackage() != null) {
            proxyDeviceAdmin.setAlwaysOnVpnPackage(
                null
                , false //finish
            );
        }
    }

    /**
     * Remove an application blacklist
     *
     * @param aGuid GUID of the blacklist, in hex form.
     * @throws safe.application.ServiceException If the management API fails
     * @throws ProvisioningException When the feature is not supported
     */
    private void d(String aGuid) throws safe.application.ServiceException, ProvisioningException {
        ProfileStore cursor = app.database.DatabaseFactory
            .createAppRestrictionDatabase(context)
        ;
        // Packages leave the blacklist one by one in list order. A ManagementApiException stops
        // the loop and leaves the remaining entries untouched.
        try {
            List<PackageRestrictionRecord> list = cursor.loadByGuid(aGuid);
            safe.application.AppPolicyManager applicationApi = safe.application.KnoxActivator.getAppPolicyManager();
            for (PackageRestrictionRecord entry : list) {
                applicationApi.removeApplicationFromBlacklist(entry.getPackageName());
            }
            cursor.deleteByGuid(aGuid);
        } finally {
            cursor.close();
        }
    }

    /**
     * Remove an application whitelist
     *
     * @param aGuid GUID of the whitelist, in hex form.
     * @throws safe.application.ServiceException If the management API fails
     * @throws ProvisioningException When the feature is not supported
     */
    private void e(String aGuid) throws safe.application.ServiceException, ProvisioningException {
        ProfileStore cursor = app.database.DatabaseFactory
            .createAppRestrictionDatabase(context)
        ;
        try {
            List<PackageRestrictionRecord> list = cursor.loadByGuid(aGuid);
            safe.application.AppPolicyManager applicationApi = safe.application.KnoxActivator.getAppPolicyManager();
            for (PackageRestrictionRecord entry : list) {
                applicationApi.removeApplicationFromWhitelist(entry.getPackageName());
            }
            // Rows are deleted only after every package has left the whitelist, so a failure keeps
            // them for a later attempt.
            cursor.deleteByGuid(aGuid);
        } finally {
            cursor.close();
        }
    }

    /**
     * Remove a contacts security policy
     *
     * @param aGuid GUID of the policy
     * @throws device.policy.PolicyException When a contacts permission is not granted
     */
    private void f(String aGuid) throws device.policy.PolicyException {
        // Both contact permissions are required. If either is missing, nothing is unlinked or
        // deleted, and removePolicy reports the DeviceAdminException as ADMIN_DISABLED.
        if (
            ! DeviceUtils
                .hasPermission(
                    context
                    , "android.permission.READ_CONTACTS"
                ) ||
            ! DeviceUtils
                .hasPermission(
                    context
                    , "android.permission.WRITE_CONTACTS"
                )
        ) {
            String permission;
            // When both permissions are missing, the message names WRITE_CONTACTS.
            if (
                ! DeviceUtils
                    .hasPermission(
                        context
                        , "android.permission.WRITE_CONTACTS"
                    )
            ) {
                permission = "android.permission.WRITE_CONTACTS";
            } else {
                permission = "android.permission.READ_CONTACTS";
            }
            throw new device.policy.PolicyException(
                context.getString(
                    R.string.runtime_permission_not_granted
                    , permission
                )
            );
        }
        app.database.NotificationStore cursor = app.database.DatabaseFactory
            .createContactDatabase(context)
        ;
        app.storage.ContactSaver ruleCategorizer = ServiceLocator
            .getContactSaver()
        ;
        try {
            for (ContactRecord intent : (List<ContactRecord>) cursor.loadByGuid(aGuid)) {
                // The contact is unlinked from this policy before the check below, so
                // isContactInAnyPolicy sees only other policies. A contact still used by another
                // policy stays on the device.
                cursor.deleteByGuidAndPhoneNumber(
                    aGuid
                    , intent.getPhoneNumber()
                );
                boolean contactIsInAgroup = cursor.isContactInAnyPolicy(
                    intent.getPhoneNumber()
                );

                if (! contactIsInAgroup) {
                    ruleCategorizer.deleteContact(intent.getPhoneNumber());
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Remove an e-mail account policy
     *
     * @param aGuid GUID of the policy
     * @throws safe.application.ServiceException If the management API fails
     * @throws ProvisioningException When the feature is not supported
     */
    private void g(String aGuid)
        throws safe.application.ServiceException, ProvisioningException, PolicyException {
        ScheduleStore policyCursor = app.database.DatabaseFactory
            .createDeploymentDatabase(context)
        ;
        try {
            if (! safe.application.KnoxActivator
                    .getEmailAccountManager()
                    .deleteAccount(aGuid))
            {
                throw new PolicyException(
                    "Account deletion failed"
                    , PolicyException.ErrorReason.OTHER
                );
            }
            // The record is deleted only when removeAccount returns true. If it returns false, the
            // record stays and the removal fails with Reason.OTHER.
            policyCursor.deleteByGuid(aGuid);
        } finally {
            policyCursor.close();
        }
    }

    /**
     * Remove a Microsoft Exchange account policy
     *
     * @param aGuid GUID of the policy
     * @throws safe.application.ServiceException If the management API fails
     * @throws ProvisioningException When the feature is not supported
     */
    private void h(String aGuid) throws safe.application.ServiceException, ProvisioningException, PolicyException {
        ScheduleStore policyCursor = app.database.DatabaseFactory
            .createDeploymentDatabase(context)
        ;
        try {
            if (! safe.application.KnoxActivator
                    .getExchangeAccountManager()
                    .deleteAccount(aGuid))
            {
                throw new PolicyException(
                    "Account deletion failed"
                    , PolicyException.ErrorReason.OTHER
                );
            }
            // This follows the same order as the e-mail account removal: the Exchange account goes
            // first, and the record is deleted only on success.
            policyCursor.deleteByGuid(aGuid);
        } finally {
            policyCursor.close();
        }
    }

    /**
     * Cancel kiosk mode if enabled
     */
    private void i() {
        kiosk.KioskModeRunner authenticator = kiosk.KioskModeRunner
            .getInstance()
        ;
        // The kiosk session is stopped before its settings are reset to null and 0.
        authenticator.stopKioskMode(context);

        ServiceLocator
            .getAgentSettings()
            .edit()
            .setKioskModePackageName(null)
            .setKioskModeRestrictionFlags(
                0
            )
            .setKioskModeUiFeatureFlags(
                0
            )
            .setKioskModeAllowedPackageNames(null)
            .commit();

        // Clear AFW restrictions
        try {
            ServiceLocator
                .getPolicyManager()
                .setAggregateAfwRestrictions()
            ;
        } catch (Exception ex) {
            // Any exception from the AFW clear is logged at info level, so kiosk removal does not
            // fail on it.
            logging.FileLogger.infoWithThrowable(
                "PolicyRemover"
                , ex
                , "AFW restrictions not set."
            );
        }
    }

    /**
     * Disable kiosk mode.
     * @throws safe.application.ServiceException If the management API fails
     * @throws ProvisioningException When the feature is not supported
     */
    private void j() throws safe.application.ServiceException, ProvisioningException {
        safe.application.KnoxActivator
            .getKioskManager()
            .restoreDefaults()
        ;
    }

    /**
     * Remove launcher mode restrictions
     * @throws ProvisioningException If the device runs a version older than Android 9
     */
    private void k()
        throws ProvisioningException {
        // only supported in Android 9+
        if (! SdkChecks.isApi28OrLater()) {
            // removePolicy reports this as Reason.FEATURE_NOT_SUPPORTED.
            throw new ProvisioningException(
                "Removing launcher mode requires Android 9 or later"
            );
        }

        logging.FileLogger.debug(
            "PolicyRemover"
            , "Removing launcher mode."
        );

        ServiceLocator
            .getDevicePolicyController()
            .removeLauncherMode();
    }

    /**
     * Removes location tracking
     *
     * @param aGuid GUID identifying the policy
     */
    private void l(String aGuid)
    {
        logging.FileLogger.debug(
            "PolicyRemover"
            , "removeLocationTracking(), aGuid=" + aGuid
        );

        String providerType;
        ScheduleStore cursor = app.database.DatabaseFactory
            .createDeploymentDatabase(context)
        ;
        try {
            DeploymentRecord json = cursor.loadByGuid(aGuid);

            // The stored value is the provider type as a decimal number. For example, "2" is
            // parsed to 2 and passed to LocationProvider.fromValue. A missing record or a
            // value with non-digits falls through to stopping every provider.
            if (
                json != null &&
                json.getIdentifier() != null &&
                ! json.getIdentifier().isEmpty() &&
                TextUtils.isDigitsOnly(
                    json.getIdentifier()
                )
            )
            {
                providerType = json
                    .getIdentifier()
                ;
                LocationProvider provider = LocationProvider
                    .fromValue(
                        Integer.parseInt(
                            providerType
                        )
                    )
                ;
                // Only the stored provider is stopped here, and the location tracking setting is
                // left as it is.
                ServiceLocator.getLocationTracker().disableTracking(provider);
            } else {
                logging.FileLogger.debug(
                    "PolicyRemover"
                    , "Could not get " +
                        "policy or provider type from database, " +
                        "disabling all location tracking policies"
                );
                // With no usable provider type, GPS, NETWORK and PASSIVE are all stopped. Only in
                // this branch is tracking also switched off in the settings.
                ServiceLocator.getLocationTracker().disableTracking(
                    LocationProvider.GPS
                );
                ServiceLocator.getLocationTracker().disableTracking(
                    LocationProvider.NETWORK
                );
                ServiceLocator.getLocationTracker().disableTracking(
                    LocationProvider.PASSIVE
                );
                // Mark location tracking as disabled in the settings
                ServiceLocator
                    .getAgentSettings()
                    .edit()
                    .setLocationTrackingState(LocationProvider.GPS, SwitchState.DISABLED)
                    .setLocationTrackingState(LocationProvider.NETWORK, SwitchState.DISABLED)
                    .setLocationTrackingState(LocationProvider.PASSIVE, SwitchState.DISABLED)
                    .commit()
                ;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes device password restrictions.
     *
     * @throws device.policy.PolicyException When the device admin is not available
     */
    private void m() throws ProvisioningException, device.policy.PolicyException {
        logging.FileLogger
            .debug(
                "PolicyRemover"
                , "removePasswordPolicy(), removing " +
                    "password policies"
            );
        // The password is cleared through the helper for the current management mode before the
        // admin password policy is cleared.
        wallpaperPolicyRemover.removePasswordPolicy(
            DeviceUtils.getManagementType(context)
        );
        ServiceLocator
            .getDevicePolicyController()
            .validateCurrentPassword();
    }

    /**
     * Removes profile password restrictions.
     *
     * @throws ProvisioningException if the app is not a profile owner
     * @throws device.policy.PolicyException When the device admin is not available
     */
    private void n()
        throws ProvisioningException, device.policy.PolicyException
    {
        logging.FileLogger
            .debug(
                "PolicyRemover"
                , "removePasswordPolicy(), removing " +
                    "password policies"
            );

        // PROFILE_OWNER Only
        if (
            ! ManagementMode
                .PROFILE_OWNER
                .equals(DeviceUtils.getManagementType(context))
            && ! ManagementMode
                .WORK_PROFILE_ON_COD
                .equals(DeviceUtils.getManagementType(context))
        )
        {
            // This is reached unless the mode is PROFILE_OWNER or WORK_PROFILE_ON_COD, since both
            // modes are accepted. removePolicy reports the exception as FEATURE_NOT_SUPPORTED.
            throw new ProvisioningException(
                context.getString(
                    R.string.error_not_profile_owner
                )
            );
        }
        wallpaperPolicyRemover.removePasswordPolicyLegacy();
        ServiceLocator
            .getDevicePolicyCallbacks()
            .validateCurrentPassword();
    }

    /**
     * Remove restriction set by this restrictions policy
     *
     * @param aGuid GUID of the policy, in hex form.
     * @throws safe.application.ServiceException If the management API fails
     * @throws ProvisioningException When the feature is not supported
     */
    private void o(String aGuid) throws safe.application.ServiceException, ProvisioningException {
        RestrictionDao cursor = app.database.DatabaseFactory
            .createRestrictionDatabase(context)
        ;
        try {
            List<RestrictionRecord2> restrictions = cursor.loadRestrictions(aGuid);
            safe.application.RestrictionsManager restrictionApi = safe.application.KnoxActivator
                .getRestrictionsManager()
            ;
            for (RestrictionRecord2 restriction : restrictions) {
                // Each stored restriction is reset to NOT_SET. The rows are deleted only after
                // every reset succeeds, so a ManagementApiException keeps them and skips the
                // package block removal below.
                restrictionApi.setRestrictionState(
                    restriction.getRestrictionType()
                    , SettingValue.NOT_SET
                );
            }

            cursor.deleteRestrictions(aGuid);
        } finally {
            cursor.close();
        }

        // Remove package blocks
        ProfileStore ruleCursor = app.database.DatabaseFactory
            .createAppRestrictionDatabase(context)
        ;
        try {
            List<PackageRestrictionRecord> blacklist = ruleCursor.loadByGuid(aGuid);

            // Rules of any type are read under this GUID, but only DENY_FORCE_STOP and
            // DENY_ADMIN_REMOVAL_APPLICATIONS get an API call. All rows under the GUID are then
            // deleted together. An empty list skips both the API lookup and the delete.
            if (! blacklist.isEmpty()) {

                safe.application.AppPolicyManager applicationApi = safe.application.KnoxActivator
                    .getAppPolicyManager()
                ;
                for (PackageRestrictionRecord rule : blacklist) {
                    if (rule.getRestrictionType() == PackageListMode.DENY_FORCE_STOP) {
                        applicationApi.setForceCloseDenied(false, rule.getPackageName());
                    } else if (rule.getRestrictionType() == PackageListMode.DENY_ADMIN_REMOVAL_APPLICATIONS) {
                        applicationApi.setAdminRemovalDenied(false, rule.getPackageName());
                    }
                }

                ruleCursor.deleteByGuid(aGuid);
            }
        } finally {
            ruleCursor.close();
        }
    }

    /**
     * Remove system update policy
     *
     * @throws ProvisioningException If the device runs a version older than Android 8
     * @throws device.policy.PolicyException If the device is not in Fully Managed mode
     * @throws PolicyException If the device admin rejects the change
     */
    private void p()
        throws ProvisioningException, device.policy.PolicyException, PolicyException
    {
        // API level 26 is Android 8. Older releases fail here, and removePolicy reports this as
        // FEATURE_NOT_SUPPORTED.
        if (Build.VERSION.SDK_INT < 26) {
            throw new ProvisioningException(
                "Removing system update requires Android 8 or later"
            );
        }
        ManagementMode aMode =
            DeviceUtils.getManagementType(context)
        ;

        // Only a device owner may change the system update policy. Other modes end as
        // ADMIN_DISABLED through removePolicy.
        if (! ManagementMode
            .DEVICE_OWNER
            .equals(aMode)
        ) {
            throw new device.policy.PolicyException(
                "Fully Managed mode is required for system update policy"
            );
        }

        try {
            DevicePolicyManager
                devicePolicyManager =
                (DevicePolicyManager) context
                    .getSystemService(
                        Context.DEVICE_POLICY_SERVICE
                    );
            // Passing a null policy to DevicePolicyManager clears the system update policy for
            // this admin component.
            devicePolicyManager.setSystemUpdatePolicy(
                AdminReceiver.getComponentName(context)
                , null //policy
            );
        } catch (SecurityException e) {
            // A SecurityException is reported as ADMIN_DISABLED, the same reason a
            // DeviceAdminException gets in removePolicy.
            logging.FileLogger.errorThrowable("PolicyRemover", e);
            throw new PolicyException(
                "Removing system update policy failed"
                , PolicyException.ErrorReason.ADMIN_DISABLED
            );
        }
    }

    /**
     * Remove restrictions set by this WPA Access Point Policy
     *
     * @param aGuid GUID of the policy, in hex form.
     */
    private void q(String aGuid) throws PolicyException
    {
        ScheduleStore cursor = app.database.DatabaseFactory
            .createDeploymentDatabase(context)
        ;
        DeploymentRecord wpaConfiguration =
            cursor.loadByGuid(aGuid);
        // The record is only read, so the cursor is closed before any Wi-Fi work starts.
        cursor.close();

        // Without a stored record no SSID is known, so nothing is removed.
        if (wpaConfiguration != null) {
            String ssid = wpaConfiguration.getIdentifier();
            logging.FileLogger.debug(
                "PolicyRemover"
                , "removeWPAAccessPointPolicy(), aGuid = " +
                    aGuid + " ssid = " + ssid
            );

            wifi.WifiManagerFacade wifiHelper =
                ServiceLocator.getWifiManagerFacade();

            ManagementMode
                jsonMode =
                DeviceUtils.getManagementType(context);

            // On Android 10+ without management, the network is removed by its SSID
            if (
                Build.VERSION.SDK_INT
                >=
                29
                &&
                ManagementMode
                    .NORMAL
                    .equals(jsonMode)
            ) {
                wifiHelper.removeNetworkSuggestion(
                    ssid
                );
            } else {
                // On managed devices and on releases before Android 10, the network is looked up
                // among the saved configurations and removed by its network id.
                List<WifiConfiguration> savedNetworks = wifiHelper.getConfiguredNetworks();
                for (WifiConfiguration pair : savedNetworks) {
                    // WifiConfiguration.SSID holds a UTF-8 name inside double quotes, so the
                    // stored plain name is wrapped before comparing. For example, ssid MyNet
                    // matches the value "\"MyNet\"".
                    if (pair.SSID.equals(
                        "\"" + ssid + "\""
                    )) {
                        boolean delete = wifiHelper.removeNetwork(
                            pair.networkId
                        );
                        // A refused removal fails the whole policy removal with Reason.OTHER.
                        if (! delete) {
                            throw new PolicyException(
                                "Failed to remove WiFi network",
                                PolicyException.ErrorReason.OTHER
                            );
                        }
                        // Only the first matching network is removed. When no saved network
                        // matches, the method returns without error.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Remove restrictions set by this wallpaper profile
     *
     * @param aGuid GUID of the policy, in hex form.
     */
    private void r(String aGuid) throws PolicyException
    {
        // UNKNOWN is passed to resetWallpaper when no profile is stored for the GUID, so a reset
        // still happens.
        WallpaperLocation home = WallpaperLocation.UNKNOWN;
        DeploymentStatusDatabase
            cursor = app.database.DatabaseFactory
            .createWallpaperDatabase(context)
        ;

        try {
            WallpaperDeployment profile = cursor.findStatus(aGuid);
            home = (
                profile != null
            )
                ?
                profile.getWallpaperLocation()
                :
                home;
            DevicePolicyController2
                proxyDeviceAdmin =
                ServiceLocator.getDevicePolicyController();
            proxyDeviceAdmin.removeWallpaper(
                home
            );
            // The profile row is deleted only after the reset succeeds.
            cursor.deleteStatus(aGuid);
        } catch (device.policy.PolicyException e) {
            // Here a DeviceAdminException becomes Reason.OTHER, so the ADMIN_DISABLED mapping in
            // removePolicy does not apply to wallpaper removal.
            logging.FileLogger.errorThrowable("PolicyRemover", e);
            throw new PolicyException(
                "Removing wallpaper configuration profile failed",
                PolicyException.ErrorReason.OTHER
            );
        } finally {
            cursor.close();
        }
    }

    /**
     * Remove an entry in the list of shortcuts.
     *
     * @param aGuid GUID identifying the shortcut.
     */
    private void s(String aGuid)
    {
        ScheduleStore policyCursor = app.database.DatabaseFactory
            .createDeploymentDatabase(context)
        ;
        DeploymentRecord json =
            policyCursor.loadByGuid(aGuid);
        policyCursor.close();

        if (json != null) {
            logging.FileLogger.debug(
                "PolicyRemover"
                , "removeWebShortcutPolicy(), removing " +
                    "shortcut for URL " +
                    json.getIdentifier() +
                    " (GUID " +
                    json.getGuid() +
                    ")"
            );
            // The shortcut is removed by the GUID of the stored record; the URL value is only
            // logged.
            ServiceLocator.getShortcutManager().removeWebShortcut(
                json.getGuid()
            );
        } else {
            // A missing record is only logged, and no exception reaches removePolicy.
            logging.FileLogger.debug(
                "PolicyRemover"
                , "removeWebShortcutPolicy(), could not " +
                    "get details for shortcut with GUID " + aGuid
            );
        }
    }

    /**
     * Remove a certain type of Policy
     * @param aGuid GUID identifying the policy
     * @param aType type of policy
     * @throws PolicyException If removing the policy fails
     */
    @Override
    public void removePolicy(
        String aGuid
        , PolicyType aType
    )
        throws PolicyException
    {
        logging.FileLogger.debug(
            "PolicyRemover"
            , "removePolicy(), aType=" + aType + ", aGuid=" + aGuid
        );
        try {
            // A null aType makes this switch throw NullPointerException, which none of the catches
            // below handle. A PolicyException from a helper passes through unchanged; only the
            // three checked exceptions caught below are converted.
            switch (aType) {
                case PASSWORD_POLICY:
                    m();
                    break;
                case WPA_ACCESS_POINT_POLICY:
                    q(aGuid);
                    break;
                case LOCATION_TRACKING_POLICY:
                    l(aGuid);
                    break;
                case KIOSK_MODE_SAFE_POLICY:
                    j();
                    break;
                case EXCHANGE_ACCOUNT_SAFE_POLICY:
                    h(aGuid);
                    break;
                case EMAIL_ACCOUNT_SAFE_POLICY:
                    g(aGuid);
                    break;
                case APPLICATION_BLACKLIST_POLICY:
                    d(aGuid);
                    break;
                case APPLICATION_WHITELIST_POLICY:
                    e(aGuid);
                    break;
                case RESTRICTIONS_POLICY:
                    o(aGuid);
                    break;
                case WEB_SHORTCUT_POLICY:
                    s(aGuid);
                    break;
                case PROFILE_PASSWORD_POLICY:
                    n();
                    break;
                case AFW_RESTRICTIONS_POLICY:
                    b(aGuid);
                    break;
                case STORAGE_ENCRYPTION:
                    // Storage encryption cannot be removed, so this type always fails with
                    // Reason.OTHER.
                    throw new PolicyException(
                        "Storage encryption policy"
                        + " cannot be removed"
                        , PolicyException.ErrorReason.OTHER
                    );
                case CONTACTS_POLICY:
                    f(aGuid);
                    break;
                case ALWAYS_ON_VPN_POLICY:
                    c();
                    break;
                case KIOSK_MODE_POLICY:
                    i();
                    break;
                case WALLPAPER:
                    r(aGuid);
                    break;
                case SYSTEM_UPDATE_POLICY:
                    p();
                    break;
                case LAUNCHER_MODE_POLICY:
                    k();
                    break;
                default:
                    throw new PolicyException(
                        "Unrecognized policy type: " + aType
                        , PolicyException.ErrorReason.OTHER
                    );
            }
        } catch (ProvisioningException t) {
            // Each checked exception maps to one reason: ProvisioningException to
            // FEATURE_NOT_SUPPORTED, DeviceAdminException to ADMIN_DISABLED and
            // ManagementApiException to OTHER. The original message is kept.
            logging.FileLogger.errorThrowable("PolicyRemover", t);
            throw new PolicyException(
                t.getMessage(),
                PolicyException.ErrorReason.FEATURE_NOT_SUPPORTED
            );
        } catch (device.policy.PolicyException adminException) {
            logging.FileLogger.errorThrowable("PolicyRemover", adminException);
            throw new PolicyException(
                adminException.getMessage(),
                PolicyException.ErrorReason.ADMIN_DISABLED
            );
        } catch (safe.application.ServiceException e) {
            logging.FileLogger.errorThrowable("PolicyRemover", e);
            throw new PolicyException(
                e.getMessage(),
                PolicyException.ErrorReason.OTHER
            );
        }
    }
}
