/*
 * Turns one parsed policy into device settings. enforce picks one private handler by policy type,
 * and that handler calls a device-admin controller, a manager taken from KnoxActivator, or helpers
 * from ServiceLocator. Many handlers also store what they applied in a local database keyed by the
 * deployment guid. Each handler returns an EnforcementResult with a ProcessStatus and an
 * identifier, which is usually the guid but can be an SSID, address, URL, package or provider
 * code. Lower-level exceptions are rewrapped as PolicyException with an ErrorReason. Contacts are
 * applied on a background AsyncTask that writes the final status into the deployment record
 * itself, so the caller only sees IN_PROGRESS.
 */
package device.policy2;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.application.ARMApplication;

import wifi.NetworkHandler;
import app.data.ContactRecord;
import app.data.DeniedAccountRecord;
import app.data.DeploymentRecord;
import app.data.PackageRestrictionRecord;
import app.data.PolicyRecord;
import app.data.RestrictionRecord;
import app.data.RestrictionRecord2;
import app.data.WallpaperDeployment;
import app.database.DatabaseFactory;
import app.database.DeploymentStatusDatabase;
import app.database.NotificationStore;
import app.database.ProfileStore;
import app.database.ResourceStore;
import app.database.RestrictionDao;
import app.database.ScheduleStore;
import app.deployment2.ShortcutManager;
import app.location.LocationTracker;
import app.message.MessageNode;
import app.model.AccountScope;
import app.model.EapType;
import app.model.LocationProvider;
import app.model.LockTaskMode;
import app.model.ManagementMode;
import app.model.PackageListMode;
import app.model.PasswordComplexity;
import app.model.PasswordQuality;
import app.model.Pkcs12Credentials;
import app.model.PolicyState;
import app.model.PolicyType;
import app.model.ProcessStatus;
import app.model.ProvisioningException;
import app.model.RestrictionType;
import app.model.SdkChecks;
import app.model.ServiceLocator;
import app.model.SettingValue;
import app.model.UserRestriction;
import app.model.DeviceUtils;
import app.notification.NotificationHandler;
import app.policy.AfwRestrictionsPolicy;
import app.policy.AlwaysOnVpnPolicy;
import app.policy.ApplicationBlacklistPolicy;
import app.policy.ApplicationWhitelistPolicy;
import app.policy.BookmarkPolicy;
import app.policy.ContactsPolicy;
import app.policy.EmailAccountPolicy;
import app.policy.ExchangeAccountPolicy;
import app.policy.KioskModePolicy;
import app.policy.KioskModeSafePolicy;
import app.policy.LauncherModePolicy;
import app.policy.LocationTrackingPolicy;
import app.policy.PasswordPolicy;
import app.policy.PolicyData;
import app.policy.RestrictionsPolicy;
import app.policy.StorageEncryptionPolicy;
import app.policy.SystemUpdatePolicy2;
import app.policy.WallpaperPolicy;
import app.policy.WifiPolicy2;
import app.policy2.PolicyManager;
import device.policy.DevicePolicyCallbacks;
import device.policy.DevicePolicyController2;
import device.policy.PolicyControllerFactory;
import device.policy.PolicyException2;
import logging.FileLogger;
import app.certificate.CertificateConfig;
import app.contact.ContactData;
import app.storage.ContactSaver;
import safe.application.AppPolicyManager;
import safe.application.KioskModeServiceApi;
import safe.application.KnoxActivator;
import safe.application.RestrictionsManager;
import safe.application.ServiceException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps only the Context, which is used for resource strings, database factories, permission
 * checks and the system DevicePolicyManager. Every other collaborator is fetched inside each call,
 * so one instance carries no policy state from one enforce call to the next.
 */
class PolicyEnforcer2 implements PolicyEnforcer {

    private final Context context;

    PolicyEnforcer2(Context context) {
        this.context = context;
    }

    @Override
    public EnforcementResult enforce(PolicyData data) throws PolicyException {
        PolicyType policyType = data.getPolicyType();
        FileLogger.debug("PolicyEnforcer", "enforcePolicy(), type=" + policyType);
        EnforcementResult result;
        try {
            // Each case casts data to the class for its type, so the PolicyData subclass must
            // match getPolicyType(). A mismatched pair raises ClassCastException, which none of
            // the catch blocks below handles.
            switch (policyType) {
                case PASSWORD_POLICY:
                    result = setPasswordPolicy((PasswordPolicy) data);
                    break;
                case STORAGE_ENCRYPTION:
                    result = setStorageEncryptionPolicy((StorageEncryptionPolicy) data);
                    break;
                case KIOSK_MODE_POLICY:
                    result = setKioskModePolicy((KioskModePolicy) data);
                    break;
                case RESTRICTIONS_POLICY:
                    result = setRestrictionsPolicy((RestrictionsPolicy) data);
                    break;
                case APPLICATION_BLACKLIST_POLICY:
                    result = setApplicationBlackListPolicy((ApplicationBlacklistPolicy) data);
                    break;
                case APPLICATION_WHITELIST_POLICY:
                    result = setApplicationWhiteListPolicy((ApplicationWhitelistPolicy) data);
                    break;
                case EXCHANGE_ACCOUNT_SAFE_POLICY:
                    result = setExchangeAccountPolicy((ExchangeAccountPolicy) data);
                    break;
                case WALLPAPER:
                    result = setWallpaperPolicy((WallpaperPolicy) data);
                    break;
                case PROFILE_PASSWORD_POLICY:
                    result = setProfilePasswordPolicy((PasswordPolicy) data);
                    break;
                case LAUNCHER_MODE_POLICY:
                    result = setLauncherModePolicy((LauncherModePolicy) data);
                    break;
                case AFW_RESTRICTIONS_POLICY:
                    result = setAfwRestrictionsPolicy((AfwRestrictionsPolicy) data);
                    break;
                case ALWAYS_ON_VPN_POLICY:
                    result = setAlwaysOnVpnPolicy((AlwaysOnVpnPolicy) data);
                    break;
                case LOCATION_TRACKING_POLICY:
                    result = setLocationTrackingPolicy((LocationTrackingPolicy) data);
                    break;
                case CONTACTS_POLICY:
                    result = setContactsPolicy((ContactsPolicy) data);
                    break;
                case SYSTEM_UPDATE_POLICY:
                    result = setSystemUpdatePolicy((SystemUpdatePolicy2) data);
                    break;
                case KIOSK_MODE_SAFE_POLICY:
                    result = setKioskModeSafePolicy((KioskModeSafePolicy) data);
                    break;
                case EMAIL_ACCOUNT_SAFE_POLICY:
                    result = setEmailAccountPolicy((EmailAccountPolicy) data);
                    break;
                case WPA_ACCESS_POINT_POLICY:
                    result = setWpaAccessPointPolicy((WifiPolicy2) data);
                    break;
                case WEB_SHORTCUT_POLICY:
                    result = setWebShortcutPolicy((BookmarkPolicy) data);
                    break;
                default:
                    // Any PolicyType without a case ends here as OTHER. Both format arguments of
                    // the resource string are fixed, so the message is the same whichever type was
                    // unrecognized.
                    throw new PolicyException(context.getString(R.string.error_unrecognized_policy, "2.14.15", Integer.valueOf(445)), PolicyException.ErrorReason.OTHER);
            }
        } catch (ProvisioningException ex) {
            // The original message is kept, so the user-facing text comes from the lower layer
            // while only the reason category changes.
            FileLogger.warnThrowable("PolicyEnforcer", ex);
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.FEATURE_NOT_SUPPORTED);
        } catch (device.policy.PolicyException ex) {
            FileLogger.warnThrowable("PolicyEnforcer", ex);
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.ADMIN_DISABLED);
        } catch (PolicyException2 ex) {
            FileLogger.warnThrowable("PolicyEnforcer", ex);
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.OTHER);
        }
        return result;
    }

    /**
     * Walks the restriction map entry by entry and applies each entry on the device before it is
     * recorded. The four plain values go to RestrictionsManager and are stored as
     * RestrictionRecord2 rows. XMLDATA on the two package-list keys is applied per package through
     * AppPolicyManager and stored in the app-restriction table. Any other value is skipped.
     * Entries applied before a failure stay applied until the rollback in the ServiceException
     * catch runs.
     */
    private EnforcementResult setRestrictionsPolicy(RestrictionsPolicy policy) throws PolicyException {
        FileLogger.debug("PolicyEnforcer", "setRestrictionsPolicy(), handling restrictions policy");
        RestrictionDao restrictionDao = DatabaseFactory.createRestrictionDatabase(context);
        ProfileStore profileStore = DatabaseFactory.createAppRestrictionDatabase(context);
        try {
            RestrictionsManager restrictionsManager = KnoxActivator.getRestrictionsManager();
            for (Map.Entry<RestrictionType, SettingValue> entry : policy.getRestrictions().entrySet()) {
                RestrictionType key = entry.getKey();
                SettingValue value = entry.getValue();
                // Only the four plain values reach setRestrictionState below. Other values are
                // handled inside this block or dropped, and the continue at the end of the block
                // means they are never written to restrictionDao.
                if (value != SettingValue.ALLOW && value != SettingValue.DENY && value != SettingValue.ENABLED && value != SettingValue.DISABLED) {
                    // package list restrictions carry their packages as XML data
                    if (value == SettingValue.XMLDATA
                            && (key == RestrictionType.DENY_FORCE_STOP || key == RestrictionType.DENY_ADMIN_REMOVAL_APPLICATIONS)) {
                        FileLogger.debug("PolicyEnforcer", "Setting restriction of type " + key + " to " + value);
                        // A force-stop list leaves activeAdmins empty, because only the
                        // admin-removal branch below reads it.
                        AppPolicyManager appPolicyManager = KnoxActivator.getAppPolicyManager();
                        List<String> activeAdmins = new ArrayList<>();
                        if (key == RestrictionType.DENY_ADMIN_REMOVAL_APPLICATIONS) {
                            // The device-admin list is fetched once per admin-removal entry, and
                            // each listed package is checked against it.
                            activeAdmins = PolicyControllerFactory.createDeviceAdminPolicy(context).getActiveAdminPackages();
                        }
                        // lift the package restrictions stored for this deployment before applying the new list
                        for (PackageRestrictionRecord previous : (List<PackageRestrictionRecord>) profileStore.loadByGuid(policy.getGuid())) {
                            // The stored PackageListMode is mapped back to its RestrictionType, so
                            // old rows can be compared with the key currently being processed.
                            boolean adminRemoval = previous.getRestrictionType() == PackageListMode.DENY_ADMIN_REMOVAL_APPLICATIONS;
                            RestrictionType previousKey = adminRemoval ? RestrictionType.DENY_ADMIN_REMOVAL_APPLICATIONS : RestrictionType.DENY_FORCE_STOP;
                            // An old row of the other list type is left alone when this policy
                            // also carries XMLDATA for that type, because the other type's own
                            // pass will lift it. For example, if both DENY_FORCE_STOP and
                            // DENY_ADMIN_REMOVAL_APPLICATIONS are XMLDATA, the force-stop pass
                            // skips admin-removal rows. If only one key is XMLDATA, that single
                            // pass lifts the old rows of both types.
                            if (previousKey != key && policy.getRestrictions().get(previousKey) == SettingValue.XMLDATA) {
                                continue;
                            }
                            // Lifting uses the old row's own type, not the current key, so an
                            // admin-removal row is always cleared with setAdminRemovalDenied even
                            // during a force-stop pass.
                            if (adminRemoval) {
                                appPolicyManager.setAdminRemovalDenied(false, previous.getPackageName());
                            } else {
                                appPolicyManager.setForceCloseDenied(false, previous.getPackageName());
                            }
                            // The stored row is deleted right after its device flag is cleared. If
                            // clearing throws a ServiceException, the row stays and the catch
                            // below rolls back the whole policy.
                            profileStore.deleteByGuidAndPackageName(policy.getGuid(), previous.getPackageName());
                        }
                        // Each PackageName node in the XML for this key names one package, and
                        // each of them gets a fresh record.
                        for (MessageNode packageNode : policy.getRestrictionValueData(key).findNodes("PackageName")) {
                            PackageRestrictionRecord restriction = new PackageRestrictionRecord();
                            if (key == RestrictionType.DENY_ADMIN_REMOVAL_APPLICATIONS) {
                                String packageName = packageNode.getValue();
                                // The named package is never restricted or recorded, because
                                // continue comes before saveEntry.
                                if ("com.dcmglobal.client.testing".equalsIgnoreCase(packageName)) {
                                    FileLogger.debug("PolicyEnforcer", "setRestrictionsPolicy(): skipping " + packageName
                                            + " in named device admin removal restrictions");
                                    continue;
                                }
                                // A package that is not an active device admin gets no device
                                // flag, but it is still recorded by the lines after this if, so
                                // the table can list packages that are not denied on the device.
                                if (activeAdmins.contains(packageName)) {
                                    appPolicyManager.setAdminRemovalDenied(true, packageName);
                                } else {
                                    FileLogger.debug("PolicyEnforcer", "setRestrictionsPolicy():" + packageName + " is currently not active device admin.");
                                }
                                restriction.setRestrictionType(PackageListMode.DENY_ADMIN_REMOVAL_APPLICATIONS);
                            } else if (key == RestrictionType.DENY_FORCE_STOP) {
                                appPolicyManager.setForceCloseDenied(true, packageNode.getValue());
                                restriction.setRestrictionType(PackageListMode.DENY_FORCE_STOP);
                            }
                            // The same record is saved for both list types. Only the device call
                            // and the PackageListMode set above differ between them.
                            restriction.setPackageName(packageNode.getValue());
                            restriction.setDeploymentGuid(policy.getGuid());
                            profileStore.saveEntry(restriction);
                        }
                    }
                    continue;
                }
                FileLogger.debug("PolicyEnforcer", "Setting restriction of type " + key + " to " + value);
                // The device call comes first. If it throws, no record is written for this key,
                // and earlier keys are undone only through the rollback in the ServiceException
                // catch.
                restrictionsManager.setRestrictionState(key, value);
                RestrictionRecord2 restriction = new RestrictionRecord2();
                restriction.setRestrictionValue(value);
                restriction.setRestrictionType(key);
                restriction.setDeploymentGuid(policy.getGuid());
                restrictionDao.saveRestriction(restriction);
            }
        } catch (ProvisioningException ex) {
            // Here the whole manager is unavailable, so no partial state is rolled back. Only the
            // ServiceException path below removes the policy.
            FileLogger.error("PolicyEnforcer", "Failed to enforce restriction policy, device does not support SAFE 4");
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.SAFE_NOT_SUPPORTED);
        } catch (ServiceException ex) {
            FileLogger.error("PolicyEnforcer", "Failed to enforce restriction policy");
            FileLogger.debug("PolicyEnforcer", "Removing half deployed restriction policy");
            // Earlier loop iterations may already have changed the device, so the policy handler
            // removes everything applied under this guid before the error is reported.
            ServiceLocator.getPolicyHandler().removePolicy(PolicyType.RESTRICTIONS_POLICY, policy.getGuid());
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.OTHER);
        } finally {
            // Both stores are closed on success and on every rethrow path, including the rollback
            // path above.
            restrictionDao.close();
            profileStore.close();
        }
        FileLogger.debug("PolicyEnforcer", "setRestrictionsPolicy(), finished handling of restrictions policy");
        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getGuid());
    }

    /**
     * Applies device-wide password rules through DevicePolicyController2. Each optional Integer
     * goes through DeviceUtils.firstNonNull with 0 as the fallback. It then chooses between the
     * complexity route and the quality route, may set a default password, and ends with
     * validateCurrentPassword. Exceptions from the controller mostly propagate, and enforce maps
     * them to reasons.
     */
    private EnforcementResult setPasswordPolicy(PasswordPolicy policy) throws ProvisioningException, device.policy.PolicyException, PolicyException2 {
        FileLogger.debug("PolicyEnforcer", "setPasswordPolicy(), enabling password policies");
        DevicePolicyController2 admin = ServiceLocator.getDevicePolicyController();

        Integer maxFailedPasswordAttempts = policy.getMaximumFailedPasswordAttempts();
        admin.setMaxAttemptsBeforeWipe(DeviceUtils.firstNonNull(maxFailedPasswordAttempts, 0));
        Integer maximumScreenLockTimeout = policy.getMaximumScreenLockTimeout();
        admin.setScreenTimeout(DeviceUtils.firstNonNull(maximumScreenLockTimeout, 0));
        Integer historyRestriction = policy.getHistoryRestriction();
        admin.setHistoryRestriction(DeviceUtils.firstNonNull(historyRestriction, 0));
        Integer expirationTimeout = policy.getExpirationTimeout();
        admin.setExpirationTimeout(DeviceUtils.firstNonNull(expirationTimeout, 0));

        PasswordQuality qualityRequirement = policy.getPasswordQuality();
        PasswordComplexity complexity = policy.getPasswordComplexity();

        // On API 31 or later a real complexity (not NONE or UNKNOWN) takes priority, and the
        // quality, length and character-count calls are all skipped. For example, on API 33 with
        // complexity HIGH only setRequiredComplexity runs. On API 33 with complexity NONE and
        // quality COMPLEX, the quality, the minimum length and all six character minimums are
        // sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && complexity != PasswordComplexity.NONE && complexity != PasswordComplexity.UNKNOWN) {
            admin.setRequiredComplexity(complexity);
        } else {
            // UNKNOWN is replaced before the controller sees it, so the controller only receives a
            // concrete quality value.
            if (qualityRequirement == PasswordQuality.UNKNOWN) qualityRequirement = PasswordQuality.UNSPECIFIED;
            admin.setQualityRequirement(qualityRequirement);

            // Below API 30 the minimum length is always sent. From API 30 on it is sent only for a
            // quality other than UNSPECIFIED or SOMETHING, so for example API 30 with SOMETHING
            // sends no length.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    || (qualityRequirement != PasswordQuality.UNKNOWN
                    && qualityRequirement != PasswordQuality.UNSPECIFIED
                    && qualityRequirement != PasswordQuality.SOMETHING)) {
                Integer passwordMinLength = policy.getPasswordMinLength();
                admin.setMinLength(DeviceUtils.firstNonNull(passwordMinLength, 0));
            }

            // Below API 30 all six character minimums are always sent. From API 30 on they are
            // sent only when the quality is COMPLEX.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    || qualityRequirement == PasswordQuality.COMPLEX) {
                Integer minLetters = policy.getMinLetters();
                admin.setMinLetters(DeviceUtils.firstNonNull(minLetters, 0));
                Integer minLowerCaseLetters = policy.getMinLowerCaseLetters();
                admin.setMinLowerCaseLetters(DeviceUtils.firstNonNull(minLowerCaseLetters, 0));
                Integer minUpperCaseLetters = policy.getMinUpperCaseLetters();
                admin.setMinUpperCaseLetters(DeviceUtils.firstNonNull(minUpperCaseLetters, 0));
                Integer minNonLetters = policy.getMinNonLetters();
                admin.setMinNonLetters(DeviceUtils.firstNonNull(minNonLetters, 0));
                Integer minDigits = policy.getMinDigits();
                admin.setMinDigits(DeviceUtils.firstNonNull(minDigits, 0));
                Integer minSymbols = policy.getMinSymbols();
                admin.setMinSymbols(DeviceUtils.firstNonNull(minSymbols, 0));
            }
        }

        // No default password is set in WORK_PROFILE_ON_COD mode. From Android 8 in any mode other
        // than NORMAL, the reset token path is used and its ProvisioningException is only logged.
        // In NORMAL mode or below Android 8, setPassword is used and its errors propagate.
        String defaultValue = policy.getDefaultPassword();
        if (defaultValue != null && (DeviceUtils.getManagementType(context) != ManagementMode.WORK_PROFILE_ON_COD)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && DeviceUtils.getManagementType(context) != ManagementMode.NORMAL) {
                try {
                    byte[] token = policy.getResetPasswordToken();
                    admin.setPasswordWithToken(token, defaultValue);
                } catch (ProvisioningException ex) {
                    FileLogger.warnThrowable("PolicyEnforcer", ex);
                }
            } else {
                admin.setPassword(defaultValue);
            }
        }

        // The lock-screen message is set only for a device owner. A failure is logged and does not
        // stop enforcement.
        if (DeviceUtils.getManagementType(context) == ManagementMode.DEVICE_OWNER) {
            try {
                admin.setDeviceOwnerLockScreenInfo(policy.getLockScreenMessage());
            } catch (ProvisioningException ex) {
                FileLogger.warnThrowable("PolicyEnforcer", ex);
            }
        }
        // Runs after every requirement above is in place, so the current password is checked
        // against the new rules.
        admin.validateCurrentPassword();

        FileLogger.debug("PolicyEnforcer", "setPasswordPolicy(), finished enabling password policies");
        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getGuid());
    }

    /**
     * Mirrors setPasswordPolicy for a work profile through DevicePolicyCallbacks, with the same
     * API-level rules for complexity, quality, length and character counts. It first requires
     * PROFILE_OWNER or WORK_PROFILE_ON_COD mode. Otherwise it throws ProvisioningException, which
     * enforce reports as FEATURE_NOT_SUPPORTED.
     */
    private EnforcementResult setProfilePasswordPolicy(PasswordPolicy policy) throws ProvisioningException, device.policy.PolicyException, PolicyException2 {
        FileLogger.debug("PolicyEnforcer", "setProfilePasswordPolicy(), enabling password policies for Work Profile");

        if (!ManagementMode.PROFILE_OWNER.equals(DeviceUtils.getManagementType(context))
                && !ManagementMode.WORK_PROFILE_ON_COD.equals(DeviceUtils.getManagementType(context))) {
            throw new ProvisioningException(context.getString(R.string.error_not_profile_owner));
        }
        final DevicePolicyCallbacks profileManager = ServiceLocator.getDevicePolicyCallbacks();
        profileManager.setMaxAttemptsBeforeWipe(DeviceUtils.firstNonNull(policy.getMaximumFailedPasswordAttempts(), 0));
        profileManager.setScreenTimeout(DeviceUtils.firstNonNull(policy.getMaximumScreenLockTimeout(), 0));
        profileManager.setHistoryRestriction(DeviceUtils.firstNonNull(policy.getHistoryRestriction(), 0));
        profileManager.setExpirationTimeout(DeviceUtils.firstNonNull(policy.getExpirationTimeout(), 0));

        PasswordQuality qualityRequirement = policy.getPasswordQuality();
        PasswordComplexity complexity = policy.getPasswordComplexity();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && complexity != PasswordComplexity.NONE && complexity != PasswordComplexity.UNKNOWN) {
            profileManager.setRequiredComplexity(complexity);
        } else {
            if (qualityRequirement == PasswordQuality.UNKNOWN) qualityRequirement = PasswordQuality.UNSPECIFIED;
            profileManager.setQualityRequirement(qualityRequirement);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    || (qualityRequirement != PasswordQuality.UNKNOWN
                    && qualityRequirement != PasswordQuality.UNSPECIFIED
                    && qualityRequirement != PasswordQuality.SOMETHING)) {
                profileManager.setMinLength(DeviceUtils.firstNonNull(policy.getPasswordMinLength(), 0));
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    || qualityRequirement == PasswordQuality.COMPLEX) {
                profileManager.setMinLetters(DeviceUtils.firstNonNull(policy.getMinLetters(), 0));
                profileManager.setMinLowerCaseLetters(DeviceUtils.firstNonNull(policy.getMinLowerCaseLetters(), 0));
                profileManager.setMinUpperCaseLetters(DeviceUtils.firstNonNull(policy.getMinUpperCaseLetters(), 0));
                profileManager.setMinNonLetters(DeviceUtils.firstNonNull(policy.getMinNonLetters(), 0));
                profileManager.setMinDigits(DeviceUtils.firstNonNull(policy.getMinDigits(), 0));
                profileManager.setMinSymbols(DeviceUtils.firstNonNull(policy.getMinSymbols(), 0));
            }
        }

        String defaultValue = policy.getDefaultPassword();
        // Unlike the device handler, this path has no management-type condition and does not catch
        // token failures, so a ProvisioningException from setPasswordWithToken ends the call
        // before validateCurrentPassword.
        if (defaultValue != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                byte[] token = policy.getResetPasswordToken();
                profileManager.setPasswordWithToken(token, defaultValue);
            } else {
                profileManager.setPassword(defaultValue);
            }
        }

        FileLogger.debug("PolicyEnforcer", "setPasswordPolicy(), finished enabling password policies");
        // Validation runs after the default password step, so it also checks a password that was
        // just set.
        profileManager.validateCurrentPassword();
        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getGuid());
    }

    /**
     * Asks the controller to require encryption and then maps the returned PolicyState.
     * ACTIVATING, ACTIVE, ACTIVE_DEFAULT_KEY and ACTIVE_PER_USER count as done and return
     * COMPLETED. Any other state shows a notification and returns IN_PROGRESS. Notification 110 is
     * cancelled on the completed path and on the unsupported path, both of which end the pending
     * state.
     */
    private EnforcementResult setStorageEncryptionPolicy(StorageEncryptionPolicy policy) throws device.policy.PolicyException, PolicyException {
        final DevicePolicyController2 devicePolicyControllerEnforcer = PolicyControllerFactory.createDeviceAdminPolicy(context);
        try {
            PolicyState state = devicePolicyControllerEnforcer.setStorageEncryptionRequired();
            EnforcementResult enforcementResult;
            if (state == PolicyState.ACTIVATING || state == PolicyState.ACTIVE || state == PolicyState.ACTIVE_DEFAULT_KEY || state == PolicyState.ACTIVE_PER_USER) {
                FileLogger.debug("PolicyEnforcer", "setStorageEncryptionPolicy(), encryption already active or activating");
                enforcementResult = new EnforcementResult(ProcessStatus.COMPLETED, policy.getGuid());
                ServiceLocator.getNotificationSender().cancelNotification(110);
            } else {
                ServiceLocator.getNotificationHandler().showStorageEncryptionNotification(policy.getGuid());
                enforcementResult = new EnforcementResult(ProcessStatus.IN_PROGRESS, policy.getGuid());
            }
            return enforcementResult;
        } catch (ProvisioningException ex) {
            ServiceLocator.getNotificationSender().cancelNotification(110);
            // Only ProvisioningException is converted here. A device.policy.PolicyException from
            // the controller passes through to enforce, which reports it as ADMIN_DISABLED.
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.FEATURE_NOT_SUPPORTED);
        }
    }

    /**
     * Builds a CertificateConfig and connects through NetworkHandler. With EapType NONE only the
     * SSID, hidden flag and pre-shared key take effect, and the config carries just the type.
     * Every exception, including certificate parsing errors, becomes OTHER. The result identifier
     * is the SSID, not the guid.
     */
    private EnforcementResult setWpaAccessPointPolicy(WifiPolicy2 policy) throws PolicyException {
        try {
            NetworkHandler networkHandler = ServiceLocator.getNetworkHandler();
            CertificateConfig settings = new CertificateConfig();
            settings.setEapType(policy.getEapType());
            if (settings.getEapType() != EapType.NONE) {
                settings.setPassword(policy.getPassword());
                settings.setDomains(policy.getDomains());
                settings.setPhase2Method(policy.getPhase2Method());
                settings.setOuterIdentity(policy.getOuterIdentity());
                settings.setIdentity(policy.getIdentity());
                settings.setSubjects(policy.getSubjects());

                byte[] caCertificate = policy.getCaCertificate();
                byte[] userCertificate = policy.getUserCertificate();
                // Each certificate is optional. A null CA blob leaves the CA list unset, and a
                // null user blob leaves the client key and chain unset.
                if (caCertificate != null) {
                    settings.setCaCertificates(DeviceUtils.parseCertificates(caCertificate));
                }
                if (userCertificate != null) {
                    // The PKCS#12 blob is opened with its password. The private key and every
                    // certificate it contains are passed on together, so a wrong password fails
                    // here inside the generic catch.
                    Pkcs12Credentials pkcs12 = new Pkcs12Credentials(userCertificate, policy.getUserCertificatePassword());
                    settings.setUserCertificates(pkcs12.getPrivateKey(), pkcs12.getAllCertificates().values());
                }
            }
            networkHandler.connect(policy.getSsid(), policy.isHidden(), policy.getPresharedKey(), settings);
        } catch (Exception e) {
            throw new PolicyException(e.getMessage(), PolicyException.ErrorReason.OTHER);
        }
        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getSsid());
    }

    /**
     * When enabled, locks the device to the given package and then applies the key, bar, task
     * manager and multi-window settings in that order. If a later setter throws, the earlier ones
     * stay applied. When disabled, restoreDefaults undoes them all at once. The result identifier
     * is the application package.
     */
    private EnforcementResult setKioskModeSafePolicy(KioskModeSafePolicy policy) throws PolicyException {
        try {
            KioskModeServiceApi kioskModeManager = KnoxActivator.getKioskManager();
            if (policy.isEnabled()) {
                kioskModeManager.enableKioskMode(policy.getApplicationPackage());
                kioskModeManager.setDisabledHardwareKeys(policy.getDisabledHardwareKeys());
                kioskModeManager.setStatusBarVisible(policy.isStatusBarVisible());
                kioskModeManager.setNavigationBarVisible(policy.isNavigationBarVisible());
                kioskModeManager.setTaskManagerAllowed(policy.isTaskManagerAllowed());
                kioskModeManager.setMultiWindowAllowed(policy.isMultiWindowModeAllowed());
            } else {
                kioskModeManager.restoreDefaults();
            }
        } catch (ProvisioningException ex) {
            FileLogger.error("PolicyEnforcer", "Failed to enforce kiosk mode policy, device does not support SAFE 4");
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.SAFE_NOT_SUPPORTED);
        } catch (ServiceException ex) {
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.OTHER);
        }
        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getApplicationPackage());
    }

    /**
     * Applies the whole blacklist on the device in one call, then stores one BLACKLIST row per
     * package under the guid. If the device call throws, no rows are stored. If a save fails
     * partway, the device list is already applied.
     */
    private EnforcementResult setApplicationBlackListPolicy(ApplicationBlacklistPolicy policy) throws PolicyException {
        FileLogger.debug("PolicyEnforcer", "setApplicationBlackListPolicy(), handling application blacklist policy");
        ProfileStore profileStore = DatabaseFactory.createAppRestrictionDatabase(context);
        try {
            AppPolicyManager appPolicyManager = KnoxActivator.getAppPolicyManager();
            appPolicyManager.blackListApplications(policy.getBlacklistedPackages());
            for (String packageName : policy.getBlacklistedPackages()) {
                PackageRestrictionRecord restriction = new PackageRestrictionRecord();
                restriction.setPackageName(packageName);
                restriction.setRestrictionType(PackageListMode.BLACKLIST);
                restriction.setDeploymentGuid(policy.getGuid());
                profileStore.saveEntry(restriction);
            }
        } catch (ProvisioningException ex) {
            FileLogger.error("PolicyEnforcer", "Failed to enforce application blacklist policy, device does not support SAFE 4");
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.SAFE_NOT_SUPPORTED);
        } catch (ServiceException ex) {
            FileLogger.error("PolicyEnforcer", "Failed to enforce application blacklist policy");
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.OTHER);
        } finally {
            profileStore.close();
        }
        FileLogger.debug("PolicyEnforcer", "setApplicationBlackListPolicy(), finished handling of application blacklist policy");
        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getGuid());
    }

    /**
     * Same flow as the blacklist handler, except that the package rows are stored as WHITELIST and
     * the device call is whiteListApplications.
     */
    private EnforcementResult setApplicationWhiteListPolicy(ApplicationWhitelistPolicy policy) throws PolicyException {
        FileLogger.debug("PolicyEnforcer", "setApplicationWhiteListPolicy(), handling application whitelist policy");
        ProfileStore profileStore = DatabaseFactory.createAppRestrictionDatabase(context);
        try {
            AppPolicyManager appPolicyManager = KnoxActivator.getAppPolicyManager();
            appPolicyManager.whiteListApplications(policy.getWhitelistedPackages());
            for (String packageName : policy.getWhitelistedPackages()) {
                PackageRestrictionRecord restriction = new PackageRestrictionRecord();
                restriction.setPackageName(packageName);
                restriction.setRestrictionType(PackageListMode.WHITELIST);
                restriction.setDeploymentGuid(policy.getGuid());
                profileStore.saveEntry(restriction);
            }
        } catch (ProvisioningException ex) {
            FileLogger.error("PolicyEnforcer", "Failed to enforce application whitelist policy, device does not support SAFE 4");
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.SAFE_NOT_SUPPORTED);
        } catch (ServiceException ex) {
            FileLogger.error("PolicyEnforcer", "Failed to enforce application whitelist policy");
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.OTHER);
        } finally {
            profileStore.close();
        }
        FileLogger.debug("PolicyEnforcer", "setApplicationWhiteListPolicy(), finished handling of application whitelist policy");
        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getGuid());
    }

    /**
     * A null package name skips the installed-browser check. A named browser that is not installed
     * fails with OTHER before the launcher is touched. The result identifier is the URL.
     */
    private EnforcementResult setWebShortcutPolicy(BookmarkPolicy policy) throws PolicyException {
        ShortcutManager launcher = ServiceLocator.getShortcutManager();
        if (policy.getPackageName() != null) {
            if (!ServiceLocator.getPackageInspector().isPackageInstalled(policy.getPackageName(), null)) {
                throw new PolicyException("Target web browser application is not installed", PolicyException.ErrorReason.OTHER);
            }
        }
        // createWebShortcut reports success as a boolean, and false is turned into the
        // launcher-support exception below.
        if (launcher.createWebShortcut(policy.getGuid(), policy.getTitle(), policy.getUrl(), policy.getPackageName(), policy.getIcon())) {
            return new EnforcementResult(ProcessStatus.COMPLETED, policy.getUrl());
        }
        throw new PolicyException("Launcher app does not support shortcut policies", PolicyException.ErrorReason.OTHER);
    }

    private EnforcementResult setEmailAccountPolicy(EmailAccountPolicy policy) throws PolicyException {
        try {
            // The account is created in one call, with the guid passed last. A false return is
            // reported as OTHER, and that PolicyException is not caught by the catch blocks below.
            // The result identifier is the e-mail address.
            boolean result = KnoxActivator.getEmailAccountManager().saveNewAccount(policy.getEmailAddress(), policy.getAccountName(), policy.getIncomingUserName(), policy.getIncomingServer(), policy.getIncomingPort(), policy.getIncomingPassword(), policy.getIncomingProtocol(), policy.getOutgoingServer(), policy.getOutgoingPort(), policy.getOutgoingUserName(), policy.getOutgoingPassword(), policy.getIncomingSecurity(), policy.getOutgoingSecurity(), policy.isUserNotificationsEnabled(), policy.isDefaultAccount(), policy.getUserDisplayName(), policy.getGuid());
            if (!result) {
                throw new PolicyException("Account saving failed", PolicyException.ErrorReason.OTHER);
            }
        } catch (ProvisioningException ex) {
            FileLogger.error("PolicyEnforcer", "Failed to enforce Exchange policy, device does not support SAFE 4");
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.SAFE_NOT_SUPPORTED);
        } catch (ServiceException ex) {
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.OTHER);
        }
        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getEmailAddress());
    }

    private EnforcementResult setExchangeAccountPolicy(ExchangeAccountPolicy policy) throws PolicyException {
        try {
            // In device-owner mode the mail provider package from the literal is allowed first.
            // Failing to allow it is only logged, and the account is still saved.
            if (ManagementMode.DEVICE_OWNER.equals(DeviceUtils.getManagementType(context))) {
                FileLogger.debug("PolicyEnforcer", "setExchangeAccountSAFEPolicy(), enabling Samsung email software");
                MessageNode messageNode = new MessageNode(null, "samsungEmail");
                messageNode.setValue("com.samsung.android.email.provider");
                List<MessageNode> packageNodes = new ArrayList<>();
                packageNodes.add(messageNode);
                try {
                    ServiceLocator.getPolicyManager().setAllowedPackages(packageNodes);
                } catch (device.policy.PolicyException ex) {
                    FileLogger.warn("PolicyEnforcer", "Unable to enable Samsung email package on Fully Managed");
                }
            }

            // Saves the Exchange account in one call, with sync, peak schedule and roaming
            // settings and the guid passed last. A false return is reported as OTHER. The result
            // identifier is the account e-mail.
            boolean result = KnoxActivator.getExchangeAccountManager().saveNewAccount3(policy.getEmail(), policy.getUserName(), policy.getDomain(), policy.getServer(), policy.getAccountName(), policy.getDaysToSync(), policy.isUseSsl(), policy.isDefaultAccount(), policy.isSyncCalendar(), policy.isSyncContacts(), policy.isSyncTasks(), policy.isSyncNotes(), policy.getPeakSchedule(), policy.getOffPeakSchedule(), policy.getPeakDays(), policy.getPeakStart(), policy.getPeakEnd(), policy.getRoamingSetting(), policy.getPassword(), policy.getDaysToSyncCalendar(), policy.getGuid());
            if (!result) {
                throw new PolicyException("Account saving failed", PolicyException.ErrorReason.OTHER);
            }
        } catch (ProvisioningException ex) {
            FileLogger.error("PolicyEnforcer", "Failed to enforce Exchange policy, device does not support SAFE 4");
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.SAFE_NOT_SUPPORTED);
        } catch (ServiceException ex) {
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.OTHER);
        }
        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getEmail());
    }

    private EnforcementResult setLauncherModePolicy(LauncherModePolicy policy) throws ProvisioningException, device.policy.PolicyException {
        // This exception type reaches enforce as ADMIN_DISABLED, even though the cause here is the
        // API level (below 28).
        if (!SdkChecks.isApi28OrLater()) {
            throw new device.policy.PolicyException(context.getString(R.string.error_launcher_mode_requirements_not_filled));
        }
        // Only single-app kiosk with disabling allowed needs the overlay permission. Without it,
        // nothing is applied and WAITING_FOR_PERMISSIONS is returned after prompting the user, so
        // the policy must be enforced again once the permission is granted.
        if (policy.getLauncherType() == LockTaskMode.KIOSK_SINGLE_APP) {
            if (policy.isAllowDisabling()) {
                boolean canDraw = Settings.canDrawOverlays(context);
                if (!canDraw) {
                    NotificationHandler certStore = ServiceLocator.getNotificationHandler();
                    certStore.showOverlayPermissionNotification();
                    return new EnforcementResult(ProcessStatus.WAITING_FOR_PERMISSIONS, policy.getGuid());
                }
            }
        }
        DevicePolicyController2 passwordStore = ServiceLocator.getDevicePolicyController();
        passwordStore.setLauncherMode(policy);
        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getGuid());
    }

    /**
     * Sets the wallpaper and then records its location under the guid. The record is written only
     * when setWallpaper returns normally. The database is closed in finally on every path.
     */
    private EnforcementResult setWallpaperPolicy(WallpaperPolicy policy) throws PolicyException {
        FileLogger.debug("PolicyEnforcer", "Processing wallpaper policy");
        DeploymentStatusDatabase statusDatabase = DatabaseFactory.createWallpaperDatabase(context);
        try {
            DevicePolicyController2 devicePolicyControllerEnforcer = PolicyControllerFactory.createDeviceAdminPolicy(context);
            devicePolicyControllerEnforcer.setWallpaper(policy.getImage(), policy.getLocation());

            WallpaperDeployment wallpaperDeployment = new WallpaperDeployment();
            wallpaperDeployment.setWallpaperLocation(policy.getLocation());
            wallpaperDeployment.setDeploymentGuid(policy.getGuid());
            statusDatabase.saveStatus(wallpaperDeployment);

        } catch (device.policy.PolicyException ex) {
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.OTHER);
        } finally {
            statusDatabase.close();
        }

        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getGuid());
    }

    /**
     * Returns before any contact is written. The final COMPLETED or FAILED status reaches the
     * deployment record later through ContactsUpdateTask.reportContactResult.
     */
    private EnforcementResult setContactsPolicy(ContactsPolicy policy) {
        FileLogger.debug("PolicyEnforcer", "setContactsPolicy(), launching asynchronous contacts policy processing");
        new ContactsUpdateTask().execute(policy);
        return new EnforcementResult(ProcessStatus.IN_PROGRESS, policy.getGuid());
    }

    /**
     * Writes local records first: the default runtime permission policy, the denied account types
     * (deleted and then re-inserted for this guid) and the user restrictions. The device-side part
     * sits in finally, so it runs even when a store call throws. An exception thrown from that
     * finally replaces any exception from the store part.
     */
    private EnforcementResult setAfwRestrictionsPolicy(AfwRestrictionsPolicy policy) throws PolicyException {
        FileLogger.debug("PolicyEnforcer", "setAFWRestrictionsPolicy(), handling AFW restrictions policy");

        ResourceStore deviceStore = DatabaseFactory.createDeviceDatabase(context);
        try {
            PolicyRecord defaultRuntimePermissionPolicyRecord = new PolicyRecord();
            defaultRuntimePermissionPolicyRecord.setDeploymentGuid(policy.getGuid());
            defaultRuntimePermissionPolicyRecord.setPolicyValue(policy.getDefaultRuntimePermissionPolicy());
            deviceStore.savePolicy(defaultRuntimePermissionPolicyRecord);
            deviceStore.deleteDeniedAccountTypes(policy.getGuid());

            RestrictionRecord contentRestrictionRecord;
            for (String deniedAccountType : policy.getDeniedAccountManagementTypes()) {
                DeniedAccountRecord deniedAccountRecord = new DeniedAccountRecord();
                deniedAccountRecord.setDeniedAccountType(deniedAccountType);
                deniedAccountRecord.setDeploymentGuid(policy.getGuid());
                deviceStore.saveDeniedAccount(deniedAccountRecord);
            }
            for (Map.Entry<UserRestriction, SettingValue> restriction : policy.getRestrictions().entrySet()) {
                SettingValue restrictionValue = restriction.getValue();
                UserRestriction restrictionType = restriction.getKey();
                // The four plain values are stored. NOT_SET goes to removeRestriction with the guid
                // and type. Any other value is ignored.
                if (restrictionValue == SettingValue.ALLOW || restrictionValue == SettingValue.DENY || restrictionValue == SettingValue.ENABLED || restrictionValue == SettingValue.DISABLED) {
                    contentRestrictionRecord = new RestrictionRecord();
                    contentRestrictionRecord.setRestrictionValue(restrictionValue);
                    contentRestrictionRecord.setRestrictionType(restrictionType);
                    contentRestrictionRecord.setDeploymentGuid(policy.getGuid());
                    deviceStore.saveRestriction(contentRestrictionRecord);
                } else if (restrictionValue == SettingValue.NOT_SET) {
                    deviceStore.removeRestriction(policy.getGuid(), restrictionType);
                }
            }

        } finally {
            deviceStore.close();

            // the device side settings are applied even when storing the records failed
            try {
                // Allowed and blacklisted system apps are set before setAggregateAfwRestrictions,
                // so the aggregate step sees both lists.
                PolicyManager secureStore = ServiceLocator.getPolicyManager();
                secureStore.setAllowedPackages(policy.getAllowedSystemApplications());
                secureStore.setBlacklistedSystemApplications(policy.getBlacklistedSystemApplications());
                secureStore.setAggregateAfwRestrictions();

                // Location mode and factory reset protection are applied only for a device owner.
                // Other modes skip both and only log.
                if (DeviceUtils.getManagementType(context) == ManagementMode.DEVICE_OWNER) {
                    secureStore.setLocationMode(policy.getLocationMode());

                    // DISABLED calls disableFactoryResetProtection. CURRENT_ACCOUNTS passes null. PREDEFINED_ACCOUNTS
                    // passes the configured accounts. Any other mode does nothing here.
                    if (policy.getFactoryResetMode() == AccountScope.DISABLED) {
                        secureStore.disableFactoryResetProtection();
                    } else if (policy.getFactoryResetMode() == AccountScope.CURRENT_ACCOUNTS) {
                        secureStore.enableFactoryResetProtection(null);
                    } else if (policy.getFactoryResetMode() == AccountScope.PREDEFINED_ACCOUNTS) {
                        secureStore.enableFactoryResetProtection(policy.getFactoryResetAccounts());
                    }
                } else {
                    FileLogger.debug("PolicyEnforcer", "Skipping location mode enforcement and factory reset protection, management type is " + DeviceUtils.getManagementType(context));
                }
            } catch (ProvisioningException | device.policy.PolicyException ex) {
                // Missing support and admin errors become ADMIN_DISABLED here. Every other
                // exception in this block falls to the next catch and becomes
                // FEATURE_NOT_SUPPORTED.
                FileLogger.error("PolicyEnforcer", "Failed to enforce AFW restriction policy" + ex.getMessage());
                throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.ADMIN_DISABLED);
            } catch (Exception ex) {
                FileLogger.errorWithThrowable("PolicyEnforcer", ex, "Failed to enforce AFW restriction policy");
                throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.FEATURE_NOT_SUPPORTED);
            }
        }
        FileLogger.debug("PolicyEnforcer", "setAFWRestrictionsPolicy(), finished handling of AFW restrictions policy");
        return new EnforcementResult(ProcessStatus.COMPLETED, policy.getGuid());
    }

    /**
     * Stores the kiosk package, UI feature flags, restriction flags and allowed packages in agent
     * settings, then starts kiosk mode through the controller. The settings are committed first,
     * so they persist even when setKioskMode fails. The restriction flags are saved but not passed
     * to setKioskMode.
     */
    private EnforcementResult setKioskModePolicy(KioskModePolicy policy) throws PolicyException {
        FileLogger.debug("PolicyEnforcer", "Processing kiosk mode policy");
        try {
            final DevicePolicyController2 controller = PolicyControllerFactory.createDeviceAdminPolicy(context);
            String packageName = policy.getPackageName();
            int features = policy.getFeatures();
            int restrictions = policy.getRestrictions();
            Set<String> packages = policy.getAllowedApplications();

            ServiceLocator.getAgentSettings()
                    .edit()
                    .setKioskModePackageName(packageName)
                    .setKioskModeUiFeatureFlags(features)
                    .setKioskModeRestrictionFlags(restrictions)
                    .setKioskModeAllowedPackageNames(packages)
                    .commit();

            controller.setKioskMode(packageName, features, packages);

            return new EnforcementResult(ProcessStatus.COMPLETED, policy.getGuid());
        } catch (ProvisioningException ex) {
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.FEATURE_NOT_SUPPORTED);
        } catch (device.policy.PolicyException ex) {
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.ADMIN_DISABLED);
        } catch (ActivityNotFoundException ex) {
            // A missing activity for the kiosk package is reported as OTHER rather than as missing
            // support.
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.OTHER);
        }
    }

    /**
     * Sets the always-on VPN package and its lockdown flag. A controller PolicyException becomes
     * OTHER here, unlike in enforce, where that type becomes ADMIN_DISABLED.
     */
    private EnforcementResult setAlwaysOnVpnPolicy(AlwaysOnVpnPolicy policy) throws PolicyException {
        try {
            DevicePolicyController2 deviceAdminPolicy = PolicyControllerFactory.createDeviceAdminPolicy(context);
            deviceAdminPolicy.setAlwaysOnVpnPackage(policy.getPackageName(), policy.isLockdownEnabled());
            return new EnforcementResult(ProcessStatus.COMPLETED, policy.getGuid());
        } catch (ProvisioningException ex) {
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.FEATURE_NOT_SUPPORTED);
        } catch (device.policy.PolicyException ex) {
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.OTHER);
        }
    }

    private EnforcementResult setLocationTrackingPolicy(LocationTrackingPolicy policy) throws PolicyException {
        FileLogger.debug("PolicyEnforcer", "setLocationTrackingPolicy(), handling location tracking policy");

        LocationTracker queue = ServiceLocator.getLocationTracker();
        NotificationHandler notificationHandler = ServiceLocator.getNotificationHandler();
        // The fine-location permission is checked before any setting is touched, so a denied
        // permission leaves the tracking state unchanged.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new PolicyException("Runtime permission for location has not been granted", PolicyException.ErrorReason.OTHER);
        }

        // The satellite-data flag is saved only for the GPS provider. Other providers leave any
        // earlier value in place.
        if (policy.getLocationProvider() == LocationProvider.GPS) {
            ServiceLocator.getAgentSettings()
                    .edit()
                    .setCollectSatelliteData(policy.isCollectingSatelliteData())
                    .commit();
        }

        FileLogger.debug("PolicyEnforcer", "Enabling location tracking");
        // minTime is multiplied as a long into milliseconds, so 30 becomes 30000 ms. When
        // enableTracking returns false, no notification is shown and OTHER is thrown.
        if (queue.enableTracking(policy.getLocationProvider(), policy.getMinTime() * 1000L, policy.getMinDistance())) {
            if (policy.isEndUserNotificationEnabled()) {
                notificationHandler.showLocationTrackingNotification();
            }
        } else {
            throw new PolicyException("Could not enable location tracking", PolicyException.ErrorReason.OTHER);
        }

        FileLogger.debug("PolicyEnforcer", "setLocationTrackingPolicy(), finished handling of location tracking policy");
        // The identifier is the provider's numeric code as text, not the guid.
        return new EnforcementResult(ProcessStatus.COMPLETED, String.valueOf(policy.getLocationProvider().getCode()));
    }

    /**
     * Needs Android 8 or later and device-owner mode. Through enforce these failures become
     * FEATURE_NOT_SUPPORTED and ADMIN_DISABLED. Builds a framework SystemUpdatePolicy for
     * AUTOMATIC, WINDOWED or POSTPONE and installs it for this admin component. The current policy
     * is logged before and after the change.
     */
    private EnforcementResult setSystemUpdatePolicy(SystemUpdatePolicy2 systemUpdatePolicy) throws ProvisioningException, device.policy.PolicyException, PolicyException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw new ProvisioningException("System update requires Android 8 or later");
        } else if (!ManagementMode.DEVICE_OWNER.equals(DeviceUtils.getManagementType(context))) {
            throw new device.policy.PolicyException("Fully Managed mode is required for system update policy");
        }

        FileLogger.debug("PolicyEnforcer", "Processing system update policy");
        FileLogger.debug("PolicyEnforcer", "Current system update policy: " + DeviceUtils.getSystemUpdatePolicyDescription(context));
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            SystemUpdatePolicy newPolicy;
            switch (systemUpdatePolicy.getSystemUpdateType()) {
                case AUTOMATIC:
                    newPolicy = SystemUpdatePolicy.createAutomaticInstallPolicy();
                    break;
                case WINDOWED:
                    // The window start and end are passed as given. Values outside the minutes of
                    // one day make the framework throw IllegalArgumentException, which is reported
                    // as OTHER below.
                    newPolicy = SystemUpdatePolicy.createWindowedInstallPolicy(systemUpdatePolicy.getMaintenanceWindowStartTime(), systemUpdatePolicy.getMaintenanceWindowEndTime());
                    break;
                case POSTPONE:
                    newPolicy = SystemUpdatePolicy.createPostponeInstallPolicy();
                    break;
                default:
                    throw new PolicyException("Unknown system update policy type", PolicyException.ErrorReason.OTHER);
            }
            devicePolicyManager.setSystemUpdatePolicy(AdminReceiver.getComponentName(context), newPolicy);
            FileLogger.debug("PolicyEnforcer", "New system update policy: " + DeviceUtils.getSystemUpdatePolicyDescription(context));
            return new EnforcementResult(ProcessStatus.COMPLETED, systemUpdatePolicy.getGuid());
        } catch (SecurityException e) {
            FileLogger.warnThrowable("PolicyEnforcer", e);
            throw new device.policy.PolicyException("Fully Managed mode is required for system update policy");
        } catch (IllegalArgumentException ex) {
            throw new PolicyException(ex.getMessage(), PolicyException.ErrorReason.OTHER);
        }
    }

    /**
     * Runs contact deployment off the main thread. It is static and takes the application context,
     * so it holds no reference to the enforcer. Only the first policy passed to execute is
     * processed.
     */
    private static class ContactsUpdateTask extends AsyncTask<ContactsPolicy, Void, String> {
        @Override
        protected String doInBackground(ContactsPolicy... policies) {
            FileLogger.debug("UpdateContactsTask", "doInBackground(), handling contacts policy");

            Context context = ARMApplication.getContext();
            NotificationStore notificationStore = DatabaseFactory.createContactDatabase(context);
            ContactSaver contactSaver = ServiceLocator.getContactSaver();
            boolean result = false;
            String errorMessage = null;
            // The phone number is the identity of a contact. Old records and new entries are
            // matched only by phone number.
            ContactsPolicy policy = policies[0];
            try {

                FileLogger.debug("UpdateContactsTask", "doInBackground(), deploying " + policy.getContacts().size() + " contacts");
                // Both contacts permissions are required. Without them nothing is changed, result
                // stays false, and the deployment is reported as failed with the permission
                // message.
                if (DeviceUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)
                        && DeviceUtils.hasPermission(context, Manifest.permission.WRITE_CONTACTS)) {
                    boolean success = true;
                    List<ContactRecord> currentNotifications = notificationStore.loadByGuid(policy.getGuid());
                    Set<String> policyContacts = collectContactIds(policy.getContacts());

                    FileLogger.verbose("UpdateContactsTask", "doInBackground(), removing previously deployed contacts that no longer belong to this profile");
                    // Removal pass. For example, with stored {A, B} and a policy holding {B, C}, A
                    // loses its row for this guid and is deleted from the device only if no other
                    // policy still lists it. B and C are handled in the next loop.
                    for (ContactRecord contactRecord : currentNotifications) {
                        if (!policyContacts.contains(contactRecord.getPhoneNumber())) {
                            FileLogger.verbose("UpdateContactsTask", "doInBackground(), removing previously deployed contact " + contactRecord.getPhoneNumber() + " from database");
                            notificationStore.deleteByGuidAndPhoneNumber(contactRecord.getGuid(), contactRecord.getPhoneNumber());
                            // The row for this guid is deleted first, so isContactInAnyPolicy
                            // counts only the other policies that still list the number.
                            if (!notificationStore.isContactInAnyPolicy(contactRecord.getPhoneNumber())) {
                                FileLogger.verbose("UpdateContactsTask", "doInBackground(), removing previously deployed contact " + contactRecord.getPhoneNumber() + " from device");
                                boolean deleted = contactSaver.deleteContact(contactRecord.getPhoneNumber());
                                success = success && deleted;
                            }
                        }
                    }

                    FileLogger.verbose("UpdateContactsTask", "doInBackground(), adding new and updating existing contacts");
                    for (ContactData contactData : policy.getContacts()) {
                        // Matches against the list loaded before the removal pass. Numbers still
                        // in the policy were never removed, so their existing record is reused.
                        ContactRecord contactRecord = findContact(currentNotifications, contactData.getPhoneNumber());
                        if (contactRecord == null) {
                            FileLogger.verbose("UpdateContactsTask", "doInBackground(), adding new contact " + contactData.getPhoneNumber() + " to database");
                            contactRecord = new ContactRecord();
                            contactRecord.setGuid(policy.getGuid());
                            contactRecord.setPhoneNumber(contactData.getPhoneNumber());
                        } else {
                            FileLogger.verbose("UpdateContactsTask", "doInBackground(), updating existing contact " + contactData.getPhoneNumber() + " to database");
                        }
                        contactRecord.setEmail(contactData.getEmail());
                        contactRecord.setFirstName(contactData.getFirstName());
                        contactRecord.setLastName(contactData.getLastName());
                        contactRecord.setSecondaryPhoneNumber(contactData.getSecondaryPhoneNumber());
                        notificationStore.saveNotification(contactRecord);
                        // The record's id is copied onto contactData after the save, so
                        // saveContact receives the stored id with the contact.
                        contactData.setId(contactRecord.getId());
                        FileLogger.verbose("UpdateContactsTask", "doInBackground(), saving contact " + contactData.getPhoneNumber() + " to device");
                        // A failed save marks the whole deployment failed, but the loop continues,
                        // so every remaining contact is still attempted.
                        success &= contactSaver.saveContact(contactData, false);
                    }
                    result = success;
                } else {
                    // The message names WRITE_CONTACTS when that permission is missing, and
                    // READ_CONTACTS otherwise.
                    errorMessage = context.getString(R.string.runtime_permission_not_granted,
                            !DeviceUtils.hasPermission(context, Manifest.permission.WRITE_CONTACTS) ? Manifest.permission.WRITE_CONTACTS : Manifest.permission.READ_CONTACTS);
                    FileLogger.warn("UpdateContactsTask", "doInBackground(), " + errorMessage);
                }
            } catch (RuntimeException ex) {
                errorMessage = ex.getMessage();
                FileLogger.warnWithThrowable("UpdateContactsTask", ex, "doInBackground(), something went wrong during contacts deployment");
            } finally {
                notificationStore.close();
            }

            FileLogger.debug("UpdateContactsTask", "doInBackground(), finished handling of contacts policy");
            // The result is written here on the worker thread. onPostExecute then runs on the main
            // thread with the returned guid.
            reportContactResult(result, policy.getGuid(), errorMessage);
            return policy.getGuid();
        }

        @Override
        protected void onPostExecute(String guid) {
            FileLogger.debug("UpdateContactsTask", "onPostExecute(), waking up client to report result of deployment " + guid);
            // Wakes the client so the status stored by reportContactResult is sent to the server.
            DeviceUtils.wakeUpForQuery();
        }

        /**
         * Linear scan that returns the first stored record whose phone number equals the given
         * one, or null when none does.
         */
        private ContactRecord findContact(List<ContactRecord> currentNotifications, String phoneNumber) {
            for (ContactRecord contactRecord : currentNotifications) {
                if (contactRecord.getPhoneNumber().equals(phoneNumber)) {
                    return contactRecord;
                }
            }
            return null;
        }

        /**
         * The set removes duplicate phone numbers, so membership tests in the removal pass ignore
         * how often a number appears.
         */
        private Set<String> collectContactIds(List<ContactData> contacts) {
            Set<String> contactsIds = new HashSet<>();
            for (ContactData contactData : contacts) {
                contactsIds.add(contactData.getPhoneNumber());
            }
            return contactsIds;
        }

        /**
         * Loads the deployment record by guid and marks it COMPLETED, or FAILED with error code
         * 600 and a default description when no message was given. It also stamps the end time in
         * UTC. currentStatusReported is reset to false so that the next client query sends this
         * status.
         */
        private void reportContactResult(boolean success, String notificationId, String errorMessage) {
            Context context = ARMApplication.getContext();
            ScheduleStore settingsDatabase = DatabaseFactory.createDeploymentDatabase(context);
            DeploymentRecord record = settingsDatabase.loadByGuid(notificationId);
            if (success) {
                record.setStatus(ProcessStatus.COMPLETED);
            } else {
                record.setStatus(ProcessStatus.FAILED);
                record.setErrorCode(600);
                if (errorMessage == null) {
                    errorMessage = "Error while deploying contacts";
                }
                record.setErrorDescription(errorMessage);
            }
            record.setIdentifier(notificationId);
            record.setEndTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            record.setCurrentStatusReported(false);
            settingsDatabase.saveSchedule(record);
            settingsDatabase.close();
        }
    }
}
