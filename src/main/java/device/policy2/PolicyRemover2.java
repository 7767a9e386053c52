package device.policy2;

import app.data.ApplicationRule;
import app.data.ContactRecord;
import app.data.PolicyRecord;
import app.data.RestrictionRecord;
import app.data.WallpaperProfile;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;

import java.util.List;

import app.model.ApplicationRuleType;
import app.model.DeviceUtils;
import app.model.FeatureNotSupportedException;
import app.model.LocationProviderType;
import app.model.ManagementMode;
import app.model.PolicyType;
import app.model.RestrictionState;
import app.model.ServiceLocator;
import app.model.VersionUtils;
import app.model.WallpaperLocation;

import device.policy.DeviceAdmin;

import app.database.AfwRestrictionDao;
import app.database.ApplicationRuleDao;
import app.database.PolicyDao;
import app.database.RestrictionDao;
import app.database.WallpaperProfileDao;

/**
 * Removes policies of the {@link PolicyType} types.
 */
final class PolicyRemover2 implements PolicyRemover {
    private final Context context;
    private final PasswordPolicyHelper wallpaperPolicyRemover;

    /** Constructor */
    PolicyRemover2(Context aApplicationContext, PasswordPolicyHelper aWallpaperRemover) {
        context = aApplicationContext;
        wallpaperPolicyRemover = aWallpaperRemover;
    }

    /**
     * Remove all Android for Work restrictions.
     *
     * @param aGuid GUID of the policy.
     */
    private void b(String aGuid) {
        AfwRestrictionDao androidForWorkRestrictionsPolicyCursor = app.database.Databases
            .openAfwRestrictions(context)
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
            // clearRestrictions takes no GUID. A failure because the mode is not Work Profile or
            // Fully Managed is only logged as a warning, so the removal still succeeds.
            ServiceLocator
                .getAfwRestrictionManager()
                .clearRestrictions()
            ;
        } catch (FeatureNotSupportedException | device.policy.DeviceAdminException e) {
            logging.Logger.warn(
                "PolicyRemover",
                e,
                "removeAFWRestrictionsPolicy(): not Work Profile or Fully Managed"
            );
        }
    }

    /**
     * Deactivate always-on VPN
     *
     *@throws device.policy.DeviceAdminException When the device admin is not available
     */
    private void c() throws device.policy.DeviceAdminException {
        DeviceAdmin proxyDeviceAdmin = ServiceLocator
            .getDeviceAdmin()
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
     * @throws safe.application.ManagementApiException If the management API fails
     * @throws FeatureNotSupportedException When the feature is not supported
     */
    private void d(String aGuid) throws safe.application.ManagementApiException, FeatureNotSupportedException {
        ApplicationRuleDao cursor = app.database.Databases
            .openApplicationRules(context)
        ;
        // Packages leave the blacklist one by one in list order. A ManagementApiException stops
        // the loop and leaves the remaining entries untouched.
        List<ApplicationRule> list = cursor.getByGuid(aGuid);
        safe.application.ApplicationApi applicationApi = safe.application.ManagementApis.getApplicationApi();
        try {
            for (ApplicationRule entry : list) {
                applicationApi.removeFromBlacklist(entry.getPackageName());
                cursor.deleteByGuid(aGuid);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Remove an application whitelist
     *
     * @param aGuid GUID of the whitelist, in hex form.
     * @throws safe.application.ManagementApiException If the management API fails
     * @throws FeatureNotSupportedException When the feature is not supported
     */
    private void e(String aGuid) throws safe.application.ManagementApiException, FeatureNotSupportedException {
        ApplicationRuleDao cursor = app.database.Databases
            .openApplicationRules(context)
        ;
        List<ApplicationRule> list = cursor.getByGuid(aGuid);
        safe.application.ApplicationApi applicationApi = safe.application.ManagementApis.getApplicationApi();
        try {
            for (ApplicationRule entry : list) {
                applicationApi.removeFromWhitelist(entry.getPackageName());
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
     * @throws device.policy.DeviceAdminException When a contacts permission is not granted
     */
    private void f(String aGuid) throws device.policy.DeviceAdminException {
        // Both contact permissions are required. If either is missing, nothing is unlinked or
        // deleted, and removePolicy reports the DeviceAdminException as ADMIN_DISABLED.
        if (
            ! DeviceUtils
                .isPermissionGranted(
                    context
                    , "android.permission.READ_CONTACTS"
                ) ||
            ! DeviceUtils
                .isPermissionGranted(
                    context
                    , "android.permission.WRITE_CONTACTS"
                )
        ) {
            String permission;
            // When both permissions are missing, the message names WRITE_CONTACTS.
            if (
                ! DeviceUtils
                    .isPermissionGranted(
                        context
                        , "android.permission.WRITE_CONTACTS"
                    )
            ) {
                permission = "android.permission.WRITE_CONTACTS";
            } else {
                permission = "android.permission.READ_CONTACTS";
            }
            throw new device.policy.DeviceAdminException(
                context.getString(
                    R.string.runtime_permission_not_granted
                    , permission
                )
            );
        }
        app.database.ContactDao cursor = app.database.Databases
            .openContacts(context)
        ;
        q6.ContactManager ruleCategorizer = ServiceLocator
            .getContactManager()
        ;
        try {
            for (ContactRecord intent : (List<ContactRecord>) cursor.getByGuid(aGuid)) {
                // The contact is unlinked from this policy before the check below, so
                // isContactInAnyPolicy sees only other policies. A contact still used by another
                // policy stays on the device.
                cursor.removeContact(
                    aGuid
                    , intent.getContactId()
                );
                boolean contactIsInAgroup = cursor.isContactInAnyPolicy(
                    intent.getContactId()
                );

                if (! contactIsInAgroup) {
                    ruleCategorizer.deleteContact(intent.getContactId());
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
     * @throws safe.application.ManagementApiException If the management API fails
     * @throws FeatureNotSupportedException When the feature is not supported
     */
    private void g(String aGuid)
        throws safe.application.ManagementApiException, FeatureNotSupportedException, PolicyException {
        PolicyDao policyCursor = app.database.Databases
            .openPolicies(context)
        ;
        try {
            if (! safe.application.ManagementApis
                    .getEmailAccountApi()
                    .removeAccount(aGuid))
            {
                throw new PolicyException(
                    "Account deletion failed"
                    , PolicyException.Reason.OTHER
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
     * @throws safe.application.ManagementApiException If the management API fails
     * @throws FeatureNotSupportedException When the feature is not supported
     */
    private void h(String aGuid) throws safe.application.ManagementApiException, FeatureNotSupportedException, PolicyException {
        PolicyDao policyCursor = app.database.Databases
            .openPolicies(context)
        ;
        try {
            if (! safe.application.ManagementApis
                    .getExchangeAccountApi()
                    .removeAccount(aGuid))
            {
                throw new PolicyException(
                    "Account deletion failed"
                    , PolicyException.Reason.OTHER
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
        kiosk.KioskSession authenticator = kiosk.KioskSession
            .getInstance()
        ;
        // The kiosk session is stopped before its settings are reset to null and 0.
        authenticator.stop(context);

        ServiceLocator
            .getSettings()
            .edit()
            .setKioskPackage(null)
            .setKioskMode(
                0
            )
            .setKioskFlags(
                0
            )
            .setKioskPassword(null)
            .apply();

        // Clear AFW restrictions
        try {
            ServiceLocator
                .getAfwRestrictionManager()
                .clearRestrictions()
            ;
        } catch (Exception ex) {
            // Any exception from the AFW clear is logged at info level, so kiosk removal does not
            // fail on it.
            logging.Logger.info(
                "PolicyRemover"
                , "AFW restrictions not set."
                , ex
            );
        }
    }

    /**
     * Disable kiosk mode.
     * @throws safe.application.ManagementApiException If the management API fails
     * @throws FeatureNotSupportedException When the feature is not supported
     */
    private void j() throws safe.application.ManagementApiException, FeatureNotSupportedException {
        safe.application.ManagementApis
            .getKioskApi()
            .disable()
        ;
    }

    /**
     * Remove launcher mode restrictions
     * @throws FeatureNotSupportedException If the device runs a version older than Android 9
     */
    private void k()
        throws FeatureNotSupportedException {
        // only supported in Android 9+
        if (! VersionUtils.isPieOrLater()) {
            // removePolicy reports this as Reason.FEATURE_NOT_SUPPORTED.
            throw new FeatureNotSupportedException(
                "Removing launcher mode requires Android 9 or later"
            );
        }

        logging.Logger.debug(
            "PolicyRemover"
            , "Removing launcher mode."
        );

        ServiceLocator
            .getDeviceAdmin()
            .removeLauncherMode();
    }

    /**
     * Removes location tracking
     *
     * @param aGuid GUID identifying the policy
     */
    private void l(String aGuid)
    {
        logging.Logger.debug(
            "PolicyRemover"
            , "removeLocationTracking(), aGuid=" + aGuid
        );

        String providerType;
        PolicyDao cursor = app.database.Databases
            .openPolicies(context)
        ;
        try {
            PolicyRecord json = cursor.getByGuid(aGuid);

            // The stored value is the provider type as a decimal number. For example, "2" is
            // parsed to 2 and passed to LocationProviderType.fromValue. A missing record or a
            // value with non-digits falls through to stopping every provider.
            if (
                json != null &&
                json.getValue() != null &&
                TextUtils.isDigitsOnly(
                    json.getValue()
                )
            )
            {
                providerType = json
                    .getValue()
                ;
                LocationProviderType provider = LocationProviderType
                    .fromValue(
                        Integer.parseInt(
                            providerType
                        )
                    )
                ;
                // Only the stored provider is stopped here, and the location tracking setting is
                // left as it is.
                ServiceLocator.getLocationTracker().stopTracking(provider);
            } else {
                logging.Logger.debug(
                    "PolicyRemover"
                    , "Could not get " +
                        "policy or provider type from database, " +
                        "disabling all location tracking policies"
                );
                // With no usable provider type, GPS, NETWORK and PASSIVE are all stopped. Only in
                // this branch is tracking also switched off in the settings.
                ServiceLocator.getLocationTracker().stopTracking(
                    LocationProviderType.GPS
                );
                ServiceLocator.getLocationTracker().stopTracking(
                    LocationProviderType.NETWORK
                );
                ServiceLocator.getLocationTracker().stopTracking(
                    LocationProviderType.PASSIVE
                );
                // Mark location tracking as disabled in the settings
                ServiceLocator
                    .getSettings()
                    .edit()
                    .setLocationTrackingEnabled(false)
                    .apply()
                ;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes device password restrictions.
     *
     * @throws device.policy.DeviceAdminException When the device admin is not available
     */
    private void m() throws device.policy.DeviceAdminException {
        logging.Logger
            .debug(
                "PolicyRemover"
                , "removePasswordPolicy(), removing " +
                    "password policies"
            );
        // The password is cleared through the helper for the current management mode before the
        // admin password policy is cleared.
        wallpaperPolicyRemover.clearDevicePassword(
            DeviceUtils.getManagementMode(context)
        );
        ServiceLocator
            .getDeviceAdmin()
            .clearPasswordPolicy();
    }

    /**
     * Removes profile password restrictions.
     *
     * @throws FeatureNotSupportedException if the app is not a profile owner
     * @throws device.policy.DeviceAdminException When the device admin is not available
     */
    private void n()
        throws FeatureNotSupportedException, device.policy.DeviceAdminException
    {
        logging.Logger
            .debug(
                "PolicyRemover"
                , "removePasswordPolicy(), removing " +
                    "password policies"
            );

        // PROFILE_OWNER Only
        if (
            ! ManagementMode
                .PROFILE_OWNER
                .equals(DeviceUtils.getManagementMode(context))
            && ! ManagementMode
                .WORK_PROFILE_ON_COD
                .equals(DeviceUtils.getManagementMode(context))
        )
        {
            // This is reached unless the mode is PROFILE_OWNER or WORK_PROFILE_ON_COD, since both
            // modes are accepted. removePolicy reports the exception as FEATURE_NOT_SUPPORTED.
            throw new FeatureNotSupportedException(
                context.getString(
                    R.string.error_not_profile_owner
                )
            );
        }
        wallpaperPolicyRemover.clearProfilePassword();
        ServiceLocator
            .getProfileAdmin()
            .clearProfilePasswordPolicy();
    }

    /**
     * Remove restriction set by this restrictions policy
     *
     * @param aGuid GUID of the policy, in hex form.
     * @throws safe.application.ManagementApiException If the management API fails
     * @throws FeatureNotSupportedException When the feature is not supported
     */
    private void o(String aGuid) throws safe.application.ManagementApiException, FeatureNotSupportedException {
        RestrictionDao cursor = app.database.Databases
            .openRestrictions(context)
        ;
        List<RestrictionRecord> restrictions = cursor.getByGuid(aGuid);
        safe.application.RestrictionApi restrictionApi = safe.application.ManagementApis
            .getRestrictionApi()
        ;
        try {
            for (RestrictionRecord restriction : restrictions) {
                // Each stored restriction is reset to NOT_SET. The rows are deleted only after
                // every reset succeeds, so a ManagementApiException keeps them and skips the
                // package block removal below.
                restrictionApi.setRestriction(
                    restriction.getRestriction()
                    , RestrictionState.NOT_SET
                );
            }

            cursor.deleteByGuid(aGuid);
        } finally {
            cursor.close();
        }

        // Remove package blocks
        ApplicationRuleDao ruleCursor = app.database.Databases
            .openApplicationRules(context)
        ;
        try {
            List<ApplicationRule> blacklist = ruleCursor.getByGuid(aGuid);

            // Rules of any type are read under this GUID, but only DENY_FORCE_STOP and
            // DENY_ADMIN_REMOVAL_APPLICATIONS get an API call. All rows under the GUID are then
            // deleted together. An empty list skips both the API lookup and the delete.
            if (! blacklist.isEmpty()) {

                safe.application.ApplicationApi applicationApi = safe.application.ManagementApis
                    .getApplicationApi()
                ;
                for (ApplicationRule rule : blacklist) {
                    if (rule.getType() == ApplicationRuleType.DENY_FORCE_STOP) {
                        applicationApi.setForceStopDenied(false, rule.getPackageName());
                    } else if (rule.getType() == ApplicationRuleType.DENY_ADMIN_REMOVAL_APPLICATIONS) {
                        applicationApi.setUninstallBlocked(false, rule.getPackageName());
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
     * @throws FeatureNotSupportedException If the device runs a version older than Android 8
     * @throws device.policy.DeviceAdminException If the device is not in Fully Managed mode
     * @throws PolicyException If the device admin rejects the change
     */
    private void p()
        throws FeatureNotSupportedException, device.policy.DeviceAdminException, PolicyException
    {
        // API level 26 is Android 8. Older releases fail here, and removePolicy reports this as
        // FEATURE_NOT_SUPPORTED.
        if (Build.VERSION.SDK_INT < 26) {
            throw new FeatureNotSupportedException(
                "Removing system update requires Android 8 or later"
            );
        }
        ManagementMode aMode =
            DeviceUtils.getManagementMode(context)
        ;

        // Only a device owner may change the system update policy. Other modes end as
        // ADMIN_DISABLED through removePolicy.
        if (! ManagementMode
            .DEVICE_OWNER
            .equals(aMode)
        ) {
            throw new device.policy.DeviceAdminException(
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
            logging.Logger.error("PolicyRemover", e);
            throw new PolicyException(
                "Removing system update policy failed"
                , PolicyException.Reason.ADMIN_DISABLED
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
        PolicyDao cursor = app.database.Databases
            .openPolicies(context)
        ;
        PolicyRecord wpaConfiguration =
            cursor.getByGuid(aGuid);
        // The record is only read, so the cursor is closed before any Wi-Fi work starts.
        cursor.close();

        // Without a stored record no SSID is known, so nothing is removed.
        if (wpaConfiguration != null) {
            String ssid = wpaConfiguration.getValue();
            logging.Logger.debug(
                "PolicyRemover"
                , "removeWPAAccessPointPolicy(), aGuid = " +
                    aGuid + " ssid = " + ssid
            );

            wifi.WifiHelper wifiHelper =
                ServiceLocator.getWifiHelper();

            ManagementMode
                jsonMode =
                DeviceUtils.getManagementMode(context);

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
                wifiHelper.removeNetworkBySsid(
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
                                PolicyException.Reason.OTHER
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
        WallpaperProfileDao
            cursor = app.database.Databases
            .openWallpaperProfiles(context)
        ;

        try {
            WallpaperProfile profile = cursor.getByGuid(aGuid);
            home = (
                profile != null
            )
                ?
                profile.getLocation()
                :
                home;
            DeviceAdmin
                proxyDeviceAdmin =
                ServiceLocator.getDeviceAdmin();
            proxyDeviceAdmin.resetWallpaper(
                home
            );
            // The profile row is deleted only after the reset succeeds.
            cursor.deleteByGuid(aGuid);
        } catch (device.policy.DeviceAdminException e) {
            // Here a DeviceAdminException becomes Reason.OTHER, so the ADMIN_DISABLED mapping in
            // removePolicy does not apply to wallpaper removal.
            logging.Logger.error("PolicyRemover", e);
            throw new PolicyException(
                "Removing wallpaper configuration profile failed",
                PolicyException.Reason.OTHER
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
        PolicyDao policyCursor = app.database.Databases
            .openPolicies(context)
        ;
        PolicyRecord json =
            policyCursor.getByGuid(aGuid);
        policyCursor.close();

        if (json != null) {
            logging.Logger.debug(
                "PolicyRemover"
                , "removeWebShortcutPolicy(), removing " +
                    "shortcut for URL " +
                    json.getValue() +
                    " (GUID " +
                    json.getGuid() +
                    ")"
            );
            // The shortcut is removed by the GUID of the stored record; the URL value is only
            // logged.
            ServiceLocator.getWebShortcutManager().removeShortcut(
                json.getGuid()
            );
        } else {
            // A missing record is only logged, and no exception reaches removePolicy.
            logging.Logger.debug(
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
        logging.Logger.debug(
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
                        , PolicyException.Reason.OTHER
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
                        , PolicyException.Reason.OTHER
                    );
            }
        } catch (FeatureNotSupportedException t) {
            // Each checked exception maps to one reason: FeatureNotSupportedException to
            // FEATURE_NOT_SUPPORTED, DeviceAdminException to ADMIN_DISABLED and
            // ManagementApiException to OTHER. The original message is kept.
            logging.Logger.error("PolicyRemover", t);
            throw new PolicyException(
                t.getMessage(),
                PolicyException.Reason.FEATURE_NOT_SUPPORTED
            );
        } catch (device.policy.DeviceAdminException adminException) {
            logging.Logger.error("PolicyRemover", adminException);
            throw new PolicyException(
                adminException.getMessage(),
                PolicyException.Reason.ADMIN_DISABLED
            );
        } catch (safe.application.ManagementApiException e) {
            logging.Logger.error("PolicyRemover", e);
            throw new PolicyException(
                e.getMessage(),
                PolicyException.Reason.OTHER
            );
        }
    }
}
