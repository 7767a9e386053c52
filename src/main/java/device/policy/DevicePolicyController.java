/*
 * Wraps DevicePolicyManager calls for either a device admin or a profile admin, logging each step
 * and turning platform exceptions into PolicyException. The constructor keeps the admin's own
 * manager in localPolicyManager and, for a DEVICE_ADMIN controller under PROFILE_OWNER or
 * WORK_PROFILE_ON_COD management, points the inherited devicePolicyManager at the parent profile
 * instance. Calls through devicePolicyManager then act on the parent, while calls through
 * localPolicyManager act on the admin's own profile. validateCurrentPassword ties the password
 * check to notifications and app suspension: an insufficient password shows a change notification
 * and suspends launcher apps, and a sufficient one cancels notifications and lifts every
 * suspension.
 */
package device.policy;

import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.dcmglobal.client.testing.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.model.ManagementMode;
import app.model.PasswordTarget;
import app.model.PolicyState;
import app.model.ServiceLocator;
import app.model.DeviceUtils;
import app.model.WallpaperLocation;
import logging.FileLogger;

/**
 * Common base class for controllers working with the DevicePolicyManager.
 */
class DevicePolicyController extends BasePolicyController implements DevicePolicyCallbacks {

    /**
     * Selects the password target used in validateCurrentPassword. For DEVICE_ADMIN under a
     * profile-owner style mode, it also makes the constructor switch to the parent profile
     * manager.
     */
    enum AdminType {
        DEVICE_ADMIN, PROFILE_ADMIN
    }

    /** The policy manager of the admin's own profile. */
    private final DevicePolicyManager localPolicyManager;
    /** Is this instance for device administrator or profile administrator? */
    private final AdminType adminType;

    /**
     * Constructs the DevicePolicyController.
     * @param aContext      Application context.
     * @param aAdminType    Admin target type.
     */
    DevicePolicyController(final Context aContext, final AdminType aAdminType) {
        // The base constructor runs first because devicePolicyManager, context and adminComponent
        // are read right after it.
        super(aContext);
        // Captured before the possible switch below, so the own-profile manager stays reachable.
        // ensurePasswordResetAllowed depends on this copy to detect the switch by identity.
        localPolicyManager = devicePolicyManager;
        adminType = aAdminType;
        // A profile owner applying device admin policies works on the parent profile instance
        // of the device policy manager.
        if ((DeviceUtils.getManagementType(context).equals(ManagementMode.PROFILE_OWNER) || DeviceUtils.getManagementType(context).equals(ManagementMode.WORK_PROFILE_ON_COD)) && aAdminType.equals(AdminType.DEVICE_ADMIN)) {
            // From here on, every method that uses devicePolicyManager (reboot, lock screen info,
            // password reset) targets the parent profile, not the work profile.
            devicePolicyManager = localPolicyManager.getParentProfileInstance(adminComponent);
        }
    }

    /**
     * Get the package name of the package which handles setting parent profile passwords.
     * @return Package name as String.
     */
    private String getParentPasswordHandlerPackage() {
        // Resolves the default activity for the parent-profile password action. setAppsSuspended
        // uses the result so that this package is never suspended.
        return context.getPackageManager().resolveActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PARENT_PROFILE_PASSWORD), PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
    }

    @Override
    public void setAlwaysOnVpnPackage(final String aPackage, final boolean aEnableLockdown) throws PolicyException {
        FileLogger.debug(tag, "setAlwaysOnVpnPackage(), aPackage=" + aPackage + ", aEnableLockdown=" + aEnableLockdown);
        // Rejects NORMAL management before touching the platform. The call below goes through
        // localPolicyManager, so the VPN setting lands on the admin's own profile even for a
        // DEVICE_ADMIN controller.
        if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
            throw new PolicyException(context.getString(R.string.error_always_on_vpn_requires_android_nougat));
        }
        // Three platform exceptions are mapped to PolicyException with their own messages. Any
        // other runtime exception propagates unchanged.
        try {
            localPolicyManager.setAlwaysOnVpnPackage(adminComponent, aPackage, aEnableLockdown);
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.warnWithThrowable(tag, e, "Failed to set always-on-VPN package, package not installed");
            throw new PolicyException("VPN package not installed");
        } catch (UnsupportedOperationException e) {
            FileLogger.warnWithThrowable(tag, e, "Failed to set always-on-VPN package, target app is invalid");
            throw new PolicyException(aPackage + " could not be set as always-on-VPN application");
        } catch (SecurityException e) {
            FileLogger.warnWithThrowable(tag, e, "Unknown error when setting always-on-VPN");
            throw new PolicyException("Unknown error occured");
        }
    }

    @Override
    public void disableAdministrator() {
        FileLogger.debug(tag, "disableAdministrator()");
        try {
            // In device-owner mode the device-owner status is cleared before the admin is
            // deactivated. A SecurityException from either call is logged and swallowed.
            if (ManagementMode.DEVICE_OWNER.equals(DeviceUtils.getManagementType(context))) {
                localPolicyManager.clearDeviceOwnerApp("com.dcmglobal.client.testing");
            }
            localPolicyManager.removeActiveAdmin(adminComponent);
        } catch (SecurityException e) {
            FileLogger.warnThrowable(tag, e);
        }
    }

    @Override
    public boolean isStorageEncryptionRequired() {
        FileLogger.verbose(tag, "isStorageEncryptionRequired()");
        // A null admin asks the platform for the aggregate setting across all active admins, not
        // just this one.
        return localPolicyManager.getStorageEncryption(null);
    }

    @Override
    public PolicyState getStorageEncryptionStatus() {
        FileLogger.verbose(tag, "getStorageEncryptionStatus()");
        // The platform's integer status is mapped through PolicyState.fromValue.
        return PolicyState.fromValue(localPolicyManager.getStorageEncryptionStatus());
    }


    @Override
    public String getAlwaysOnVpnPackage() throws PolicyException {
        FileLogger.verbose(tag, "getAlwaysOnVpnPackage()");
        if (DeviceUtils.getManagementType(context) == ManagementMode.NORMAL) {
            throw new PolicyException(context.getString(R.string.error_always_on_vpn_requires_android_nougat));
        }
        try {
            // The platform returns null when no always-on VPN package is set, and that null is
            // passed to the caller.
            final String result = localPolicyManager.getAlwaysOnVpnPackage(adminComponent);
            FileLogger.debug(tag, "getAlwaysOnVpnPackage(), result=" + result);
            return result;
        } catch (SecurityException e) {
            throw new PolicyException(e.getMessage());
        }
    }


    @Override
    public void setDeviceOwnerLockScreenInfo(final String aDeviceOwnerLockScreenInfo) throws PolicyException {
        // Only DEVICE_OWNER passes. In that mode the constructor never switched managers, so
        // devicePolicyManager below is the admin's own instance.
        if (DeviceUtils.getManagementType(context) != ManagementMode.DEVICE_OWNER) {
            throw new PolicyException(context.getString(R.string.error_lock_screen_requires_nougat_device_owner));
        }
        devicePolicyManager.setDeviceOwnerLockScreenInfo(adminComponent, aDeviceOwnerLockScreenInfo);
    }

    @Override
    public void rebootDevice() throws PolicyException {
        FileLogger.debug(tag, "rebootDevice()");
        try {
            // disabledMessage comes from the base class and replaces the platform's
            // SecurityException text.
            devicePolicyManager.reboot(adminComponent);
        } catch (SecurityException e) {
            throw new PolicyException(disabledMessage);
        }
    }

    @Override
    public boolean isAdminActive() {
        return localPolicyManager.isAdminActive(adminComponent);
    }

    @Override
    public List<String> getActiveAdminPackages() {
        final List<String> result = new ArrayList<>();
        // One entry is added per active admin component, so a package with several admin
        // components appears more than once.
        for (final ComponentName admin : localPolicyManager.getActiveAdmins()) {
            result.add(admin.getPackageName());
        }
        return result;
    }

    @Override
    public void setWallpaper(final String aWallpaper, final WallpaperLocation aLocation) throws PolicyException {
        FileLogger.debug(tag, "setWallpaper() 7+, aLocation = " + aLocation);
        final WallpaperManager manager = (WallpaperManager)context.getSystemService(Context.WALLPAPER_SERVICE);
        // Checks the permission before any decoding, so a refusal costs no bitmap work.
        if (!manager.isSetWallpaperAllowed()) {
            throw new PolicyException(context.getString(R.string.error_change_wallpaper_no_permission));
        }
        try {
            // The wallpaper arrives as Base64 text. A null crop hint uses the whole bitmap, false
            // keeps it out of backup, and aLocation.getValue() is passed as the target flags.
            final byte[] bytes = Base64.decode(aWallpaper, Base64.DEFAULT);
            manager.setBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), null, false, aLocation.getValue());
        } catch (IOException ex) {
            throw new PolicyException(context.getString(R.string.error_change_wallpaper));
        }
    }


    @Override
    public void setOwnerName(final String aOrganizationName) throws PolicyException {
        try {
            // The argument becomes the organization name of the admin's own profile.
            // SecurityException and IllegalStateException both surface as PolicyException carrying
            // the platform message.
            localPolicyManager.setOrganizationName(adminComponent, aOrganizationName);
        } catch (SecurityException | IllegalStateException aE) {
            throw new PolicyException(aE.getMessage());
        }
    }

    @Override
    public void removeWallpaper(final WallpaperLocation aLocation) throws PolicyException {
        FileLogger.debug(tag, "removeWallpaper() 7+, aLocation = " + aLocation);
        try {
            final WallpaperManager manager = (WallpaperManager)context.getSystemService(Context.WALLPAPER_SERVICE);
            // A known location clears only that wallpaper. UNKNOWN falls back to the no-argument
            // clear().
            if (aLocation != WallpaperLocation.UNKNOWN) {
                manager.clear(aLocation.getValue());
            } else {
                manager.clear();
            }
        } catch (IOException ex) {
            throw new PolicyException(context.getString(R.string.error_remove_wallpaper));
        }
    }

    @Override
    protected boolean applyPassword(final String aPassword) throws PolicyException {
        // Runs before resetPassword, so a parent-profile controller fails with a PolicyException
        // instead of calling the platform. The result is true only when resetPassword accepts the
        // password. Rejection, IllegalStateException and IllegalArgumentException all yield false,
        // and only a SecurityException throws.
        ensurePasswordResetAllowed();

        boolean result = false;
        try {
            // Flag value 0 requests no extra reset flags.
            if (!devicePolicyManager.resetPassword(aPassword, 0)) {
                FileLogger.warn(tag, "Password is not acceptable because of current constraints");
            } else {
                result = true;
            }
        } catch (final IllegalStateException e) {
            FileLogger.warn(tag, "Password is not acceptable because user is locked or has a managed profile.");
        } catch (final IllegalArgumentException e) {
            FileLogger.warn(tag, "Password is not acceptable because of system requirements");
        } catch (final SecurityException e) {
            throw new PolicyException(disabledMessage);
        }
        return result;
    }

    @Override
    public void validateCurrentPassword() throws PolicyException {
        FileLogger.debug(tag, "validateCurrentPassword()");
        if (!isCurrentPasswordSufficient()) {
            FileLogger.debug(tag, "validateCurrentPassword(), password not sufficient -> showing notification");
            try {
                // Only succeeds when running as a Work Profile
                localPolicyManager.setOrganizationName(adminComponent, ServiceLocator.getAgentSettings().getCompanyName());
            } catch (final SecurityException e) {
                FileLogger.debug(tag, "Failed to set profile organization name, client is not in Work Profile mode");
            }
            // PROFILE_ADMIN maps to PasswordTarget.PROFILE. Every other type maps to DEVICE.
            final PasswordTarget passwordTarget = adminType.equals(AdminType.PROFILE_ADMIN) ? PasswordTarget.PROFILE : PasswordTarget.DEVICE;
            ServiceLocator.getNotificationHandler().showPasswordChangeNotification(passwordTarget);
            // In NORMAL mode the notification is shown but no apps are suspended.
            if (DeviceUtils.getManagementType(context) != ManagementMode.NORMAL) {
                FileLogger.debug(tag, "validateCurrentPassword(), hiding apps");
                setAppsSuspended(true);
            }
        } else {
            FileLogger.debug(tag, "validateCurrentPassword(), password is sufficient -> canceling existing notitications");
            ServiceLocator.getNotificationSender().cancelNotification(80);
            ServiceLocator.getNotificationSender().cancelNotification(130);
            // Mirrors the branch above: suspensions are lifted only outside NORMAL mode.
            if (DeviceUtils.getManagementType(context) != ManagementMode.NORMAL) {
                setAppsSuspended(false);
            }
        }
    }

    /**
     * Password reset is only allowed when working on the admin's own profile, not on the parent profile instance.
     */
    void ensurePasswordResetAllowed() throws PolicyException {
        // Compares references, not equality. The two managers differ only when the constructor
        // switched to the parent instance; for example, a DEVICE_ADMIN controller under
        // PROFILE_OWNER always ends up here and throws.
        if (devicePolicyManager != localPolicyManager) {
            final String messageReason = context.getString(R.string.error_profile_owner_device_passcode_reset);
            // The reason string is formatted into the generic reset-passcode error template.
            final String message = context.getString(R.string.error_reset_passcode_custom_error, messageReason);
            throw new PolicyException(message);
        }
    }

    protected AdminType getAdminType() {
        return adminType;
    }

    /**
     * Hides the apps, using the method available for either profile owner or device owner.
     * @param aSuspended Whether to suspend applications, if not will always try to remove suspensions.
     * @see DevicePolicyManager#setPackagesSuspended(ComponentName, String[], boolean)
     */
    protected void setAppsSuspended(final boolean aSuspended) {

        // Collects the packages to change, so each branch issues a single batch
        // setPackagesSuspended call.
        final List<String> appList = new ArrayList<>();
        // Suspend applications that are not whitelisted, keeping the password handlers usable.
        try {
            if (aSuspended) {
                // Both password handler packages are excluded, so the user can still reach a
                // screen to fix the password while other apps are suspended.
                final String passcodeHandler = getPasswordActivityPackageName();
                final String parentProfilePasscodeHandler = getParentPasswordHandlerPackage();
                FileLogger.debug(tag, "Keeping passcodeHandler=" + passcodeHandler + ", parentProfilePasscodeHandler=" + parentProfilePasscodeHandler);
                // Only packages with launcher activities are considered. A package is skipped if
                // it is whitelisted, already suspended, or a password handler. A
                // NameNotFoundException skips just that package.
                for (final ResolveInfo intent : getLauncherActivities()) {
                    final String pkgName = intent.activityInfo.packageName;
                    try {
                        if (!DeviceUtils.isWhitelistedPackage(pkgName) &&
                                !localPolicyManager.isPackageSuspended(adminComponent, pkgName) &&
                                !pkgName.equals(passcodeHandler) && !pkgName.equals(parentProfilePasscodeHandler)) {
                            FileLogger.debug(tag, "hideApps(), suspending application " + pkgName);
                            appList.add(pkgName);
                        }
                    } catch (final PackageManager.NameNotFoundException e2) {
                     /* intentionally omitted */
                    }
                }
                // The platform returns the packages it could not suspend. These are only logged,
                // and the method still returns normally.
                final String[] failed = localPolicyManager.setPackagesSuspended(adminComponent, appList.toArray(new String[0]), true);
                if (failed.length > 0) {
                    FileLogger.warn(tag, "hideApps(), failed to suspend apps: " + TextUtils.join(", ", failed));
                }
            } else {
                // Resume all suspended applications.
                for (final ApplicationInfo app : context.getPackageManager().getInstalledApplications(PackageManager
                        .MATCH_UNINSTALLED_PACKAGES)) {
                    // Resuming scans all installed applications, including those matched by
                    // MATCH_UNINSTALLED_PACKAGES, not just launcher entries. As a result, any
                    // package this admin reports as suspended is resumed.
                    try {
                        final String pkgName = app.packageName;
                        if (localPolicyManager.isPackageSuspended(adminComponent, pkgName)) {
                            FileLogger.debug(tag, "hideApps(), enabling application " + pkgName);
                            appList.add(pkgName);
                        }
                    } catch (final PackageManager.NameNotFoundException e2) {
                     /* intentionally omitted */
                    }
                }
                // Packages that failed to resume are only logged, like failures in the suspend
                // branch.
                final String[] failed = localPolicyManager.setPackagesSuspended(adminComponent, appList.toArray(new String[0]), false);
                if (failed.length > 0) {
                    FileLogger.warn(tag, "hideApps(), failed to resume apps: " + TextUtils.join(", ", failed));
                }
            }
        } catch (final SecurityException e) {
            // A SecurityException from any step aborts the whole pass and is only logged. If it
            // happens during the scan, no batch call is made.
            FileLogger.debug(tag, "hideApps(), not a Work Profile or Fully Managed");
        }
    }

}
