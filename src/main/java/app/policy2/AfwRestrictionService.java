/*
 * Applies, reads and resets device restrictions for a work profile or fully managed device through
 * the platform DevicePolicyManager, and uses UserManager for reads. The constructor refuses the
 * normal, unmanaged mode and sets the context, both managers and the admin component once; every
 * other method shares them. applyRestriction writes one restriction type and getRestriction reads
 * it back as ALLOW or DENY. removeRestriction and clearRestrictions reset types by calling
 * applyRestriction with per-type defaults. setAggregateAfwRestrictions loads the permission
 * policy, denied account types and restrictions from a device database, merges them with the kiosk
 * flags, and then applies or resets every restriction type. The factory reset protection methods
 * replace one package's restriction bundle and broadcast that it changed.
 */
package app.policy2;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.app.admin.PackagePolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;

import app.data.DeniedAccountRecord;
import app.data.PolicyRecord;
import app.data.RestrictionRecord;
import app.database.DatabaseFactory;
import app.database.ResourceStore;
import app.message.MessageNode;
import app.model.DeviceUtils;
import app.model.LocationMode;
import app.model.ManagementMode;
import app.model.PermissionPromptMode;
import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.SettingValue;
import app.model.UserRestriction;
import app.model.UserRestrictionFlag;
import device.policy.PolicyException;
import logging.FileLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 *************************************************************************************************
 * The service handling Android for Work restrictions.
 *
 *************************************************************************************************
 */
class AfwRestrictionService implements PolicyManager {
	
	private static final String TAG = "AFWRestrictionService";
	
	/**
	 * Used on each call to query the management mode, to resolve error strings, to open the device
	 * database and to send broadcasts.
	 */
	private final Context context;
	
	private final DevicePolicyManager devicePolicyManager;
	
	/**
	 * Used only for reads in getRestriction. All writes go through devicePolicyManager.
	 */
	private final UserManager userManager;
	/**
	 * The admin receiver component, resolved once. It is passed to every DevicePolicyManager call
	 * that takes an admin.
	 */
	private final ComponentName adminComponent;

	/**
	 *********************************************************************************************
	 * Initializes the AFWRestrictionService with the provided parameters.
	 * 
	 * @param aContext An Android application context to set restrictions.
	 * 
	 * @throws IllegalArgumentException If the context is NULL.
	 * @throws ProvisioningException If the device is neither a work profile nor fully managed.
	 *********************************************************************************************
	 */
	public AfwRestrictionService(Context aContext) throws ProvisioningException {
		if (aContext == null) {
			throw new IllegalArgumentException("Parameters can't be NULL");
		}

		// The mode is checked before any field is assigned. WORK_PROFILE_ON_COD and every other
		// mode that is not NORMAL pass this check.
		if (ManagementMode.NORMAL.equals(DeviceUtils.getManagementType(aContext))) {
			throw new ProvisioningException("Not Work Profile or Fully Managed");
		}
		
		context = aContext;
		devicePolicyManager = (DevicePolicyManager)aContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
		userManager = (UserManager)aContext.getSystemService(Context.USER_SERVICE);
		adminComponent = AdminReceiver.getComponentName(aContext);
	}
	
	/**
	 *********************************************************************************************
	 * Puts {@link SettingValue#DENY} into the provided map for every restriction whose flag
	 * is set in the current restriction flags.
	 * 
	 * @param aRestrictions A restriction map to fill.
	 *********************************************************************************************
	 */
	private void fillDeniedRestrictions(Map<UserRestriction, SettingValue> aRestrictions) {
		// The flags are read again on each call. Only these six flags are mapped, and three of
		// them map to differently named types: MOUNT_MEDIA to MOUNT_PHYSICAL_MEDIA, SAFEBOOT to
		// SAFE_BOOT and ERROR_DIALOGS to SYSTEM_ERROR_DIALOGS. For example, if only ADD_USER and
		// SAFEBOOT are set, the map gains ADD_USER=DENY and SAFE_BOOT=DENY and nothing else. Any
		// existing entry for those keys is overwritten.
		final int anRestrictionsFlags = ServiceLocator.getAgentSettings().getKioskModeRestrictionFlags();
		if (UserRestrictionFlag.ADD_USER.hasFlag(anRestrictionsFlags)) {
			aRestrictions.put(UserRestriction.ADD_USER, SettingValue.DENY);
		}
		if (UserRestrictionFlag.ADJUST_VOLUME.hasFlag(anRestrictionsFlags)) {
			aRestrictions.put(UserRestriction.ADJUST_VOLUME, SettingValue.DENY);
		}
		if (UserRestrictionFlag.FACTORY_RESET.hasFlag(anRestrictionsFlags)) {
			aRestrictions.put(UserRestriction.FACTORY_RESET, SettingValue.DENY);
		}
		if (UserRestrictionFlag.MOUNT_MEDIA.hasFlag(anRestrictionsFlags)) {
			aRestrictions.put(UserRestriction.MOUNT_PHYSICAL_MEDIA, SettingValue.DENY);
		}
		if (UserRestrictionFlag.SAFEBOOT.hasFlag(anRestrictionsFlags)) {
			aRestrictions.put(UserRestriction.SAFE_BOOT, SettingValue.DENY);
		}
		if (UserRestrictionFlag.ERROR_DIALOGS.hasFlag(anRestrictionsFlags)) {
			aRestrictions.put(UserRestriction.SYSTEM_ERROR_DIALOGS, SettingValue.DENY);
		}
	}
	
	/**
	 **********************************************************************************************
	 * Converts a restriction value into an API level 34 policy for the contacts policies.
	 * 
	 * @param aValue The value to convert.
	 * 
	 * @return {@code null} when allowed, otherwise a package policy.
	 **********************************************************************************************
	 */
	@TargetApi(34)
	private PackagePolicy buildContactsPolicy(boolean aValue) {
		// The value round-trips with toRestrictionValue. Passing true leaves this null, which
		// reads back as ALLOW. Passing false builds a policy, which reads back as DENY.
		PackagePolicy aPolicy = null;

		if (!aValue) {
			// This runs before every policy is created, so the factory is only reached after
			// initialization on each deny.
			PolicyInitializer.initialize();
			aPolicy = PackagePolicyFactory.create(3, new HashSet<String>());
		}
		return aPolicy;
	}

	/**
	 **********************************************************************************************
	 * Converts an API level 34 policy for the contacts policies into a settings value.
	 * 
	 * @param aPolicy The policy to convert.
	 * 
	 * @return The corresponding setting value for the corresponding policy.
	 **********************************************************************************************
	 */
	@TargetApi(34)
	private SettingValue toRestrictionValue(PackagePolicy aPolicy) {
		// Any non-null policy reads as DENY whatever it contains, so a policy set outside this
		// class also counts as denied.
		return (aPolicy == null) ? SettingValue.ALLOW : SettingValue.DENY;
	}
	
	@Override
	public boolean hasAnyRestriction() throws PolicyException {
		// The flag is tested at the top of each pass. Once a type reads as enabled, the loop
		// stops, so a later type can never reset the result to false.
		boolean isEnabled = false;

		for (UserRestriction nType : UserRestriction.values()) {
			if (isEnabled) {
				break;
			}
			
			// Skip restrictions that don't apply to the current management mode
            ManagementMode nOwner = nType.getOwner();
            // The management mode is queried again on each pass, in the same way applyRestriction
            // does it.
            ManagementMode nMode = DeviceUtils.getManagementType(context);
			// A work profile on a company-owned device counts as profile owner
			if (nMode == ManagementMode.WORK_PROFILE_ON_COD) {
				nMode = ManagementMode.PROFILE_OWNER;
			}
			// Types whose owner is UNKNOWN are read in every mode. A type owned by PROFILE_OWNER
			// is read on a work profile on a company-owned device, after the remap above, and is
			// skipped in any other mode.
			if (nType == UserRestriction.UNKNOWN ||
				(nOwner != ManagementMode.UNKNOWN && !nMode.equals(nOwner))) 
				continue;

			// A SecurityException surfaces here as a PolicyException, and a type with no case in
			// getRestriction throws UnsupportedOperationException. Either one ends the scan.
			SettingValue nValue = getRestriction(nType);
			switch (nType) {
			case DEBUGGING_FEATURES:
			case INSTALL_UNKNOWN_SOURCES:
			case PARENT_WEB_LINKS:
			case BACKUP_SERVICE:
				// These count as enabled when allowed
				isEnabled = (nValue == SettingValue.ALLOW);
				break;
			default:
				// NOT_SET, which is returned when the SDK level is too low, is never counted as
				// enabled.
				isEnabled = (nValue == SettingValue.DENY);
				break;
			}
		}

		return isEnabled;
	}
	
	@Override
	public void clearRestrictions() throws PolicyException {
		// Clear all existing restrictions
		FileLogger.debug(TAG, "clearRestrictions()");
		// Every enum value is passed, including UNKNOWN, which removeRestriction ignores. Types
		// that fail the SDK or owner checks in applyRestriction are skipped silently. An exception
		// on one type stops the loop, and types reset before it stay reset.
		for (UserRestriction nType : UserRestriction.values()) {
			removeRestriction(nType);
		}
	}
	
	@Override
	public void setAllowedPackages(List<MessageNode> aPackages) throws PolicyException {
		FileLogger.debug(TAG, "setAllowedSystemApplications()");
		// A null list fails here, outside the try block. Errors for each package are handled
		// inside the loop.
		for (MessageNode nNode : aPackages) {
			try {
				String nPackageName = nNode.getValue();
				// The app is enabled first and then unhidden. A NullPointerException or
				// IllegalArgumentException is logged and the loop moves on to the next package. A
				// SecurityException aborts the remaining packages.
				devicePolicyManager.enableSystemApp(adminComponent, nPackageName);
				devicePolicyManager.setApplicationHidden(adminComponent, nPackageName, false);
				FileLogger.debug(TAG, "setAllowedSystemApplications(), enabled system app: " + nPackageName);
			}
			catch (NullPointerException | IllegalArgumentException nExNotSupported) {
				FileLogger.warn(TAG, nExNotSupported.getMessage());
			}
			catch (SecurityException nExSecurity) {
				FileLogger.warnThrowable(TAG, nExSecurity);
				throw new PolicyException(context.getString(R.string.error_not_profile_owner_or_device_owner));
			}
		}
	}
	
	@Override
	public void applyRestriction(UserRestriction aType, SettingValue aValue) throws PolicyException {
		FileLogger.verbose(TAG, "setRestrictionState(), aType=" + aType + ", aValue=" + aValue );

		// UNKNOWN is rejected with an unchecked exception, not with a PolicyException.
		if (aValue == SettingValue.UNKNOWN) {
			throw new IllegalArgumentException("UNKNOWN not allowed for RestrictionValue parameter");
		}

		// Check if the current API level is too low for this restriction
		int nOSLevel = Build.VERSION.SDK_INT;
		// The call returns silently rather than failing, so callers such as removeRestriction and
		// clearRestrictions treat unsupported types as done.
		if (nOSLevel < aType.getMinSdk()) {
			FileLogger.debug(TAG, "Current API level " + nOSLevel + " is too low for restriction " + aType + " (min " + aType.getMinSdk() + ") -> skipping");
			return;
		}

		// Check if the restriction belongs to the same domain
        ManagementMode nOwner = aType.getOwner();
        ManagementMode nType = DeviceUtils.getManagementType(context);

		// A work profile on a company-owned device counts as profile owner
		if (nType == ManagementMode.WORK_PROFILE_ON_COD) {
			nType = ManagementMode.PROFILE_OWNER;
		}

		// A restriction owned by another mode is skipped without error. For example, a
		// PROFILE_OWNER type is applied on WORK_PROFILE_ON_COD because of the remap above, but is
		// skipped in any other mode.
		if (nOwner != ManagementMode.UNKNOWN && nType != nOwner)
			return;

		try {
			// UNKNOWN was rejected above, so DENY is the only value that restricts. ALLOW and
			// NOT_SET both lift the restriction.
			boolean shouldClearRestriction = aValue == SettingValue.ALLOW || aValue == SettingValue.NOT_SET;
			
			switch (aType) {
			case APPS_CONTROL:
			case CONFIG_CREDENTIALS:
			case CONFIG_VPN:
			case CROSS_PROFILE_COPY_PASTE:
			case DEBUGGING_FEATURES:
			case INSTALL_UNKNOWN_SOURCES:
			case MODIFY_ACCOUNTS:
			case OUTGOING_BEAM:
			case SHARE_LOCATION:
			case UNINSTALL_APPS:
			case VERIFY_APPS:
			case USER_ICON_MODIFICATION:
			case WALLPAPER_MODIFICATION:
			case ADD_USER:
			case ADJUST_VOLUME:
			case CONFIG_BLUETOOTH:
			case CONFIG_CELL_BROADCAST:
			case CONFIG_MOBILE_NETWORKS:
			case CONFIG_TETHERING:
			case CONFIG_WIFI:
			case CREATE_WINDOWS:
			case DATA_ROAMING:
			case FACTORY_RESET:
			case FUN:
			case MOUNT_PHYSICAL_MEDIA:
			case NETWORK_RESET:
			case OUTGOING_CALLS:
			case REMOVE_USER:
			case SAFE_BOOT:
			case SMS:
			case UNMUTE_MICROPHONE:
			case USB_FILE_TRANSFER:
			case ADD_MANAGED_PROFILE:
			case AUTOFILL:
			case BLUETOOTH:
			case BLUETOOTH_SHARING:
			case REMOVE_MANAGED_PROFILE:
			case AIRPLANE_MODE:
			case AMBIENT_DISPLAY:
			case CONFIG_BRIGHTNESS:
			case CONFIG_DATE_TIME:
			case CONFIG_LOCALE:
			case CONFIG_LOCATION:
			case CONFIG_SCREEN_TIMEOUT:
			case PRINTING:
			case SHARE_INTO_MANAGED_PROFILE:
			case SYSTEM_ERROR_DIALOGS:
			case UNIFIED_PASSWORD:
			case USER_SWITCH:
			case ULTRA_WIDEBAND: {
				// Plain user restrictions
				String nRestrictionKey = aType.getKey();
				// The platform key comes from the enum. Clearing a key that is not set is a plain
				// platform call.
				if (shouldClearRestriction) {
					FileLogger.verbose(TAG, "setRestrictionState() clearUserRestriction: " + nRestrictionKey);
					devicePolicyManager.clearUserRestriction(adminComponent, nRestrictionKey);
				}
				else {
					FileLogger.verbose(TAG, "setRestrictionState() addUserRestriction: " + nRestrictionKey);
					devicePolicyManager.addUserRestriction(adminComponent, nRestrictionKey);
				}
				break;
			}
			case PARENT_WEB_LINKS: {
				// In this case the shouldClearRestriction logic is inverted
				String nRestrictionKey = aType.getKey();
				// Only ALLOW adds this key. DENY and NOT_SET clear it, so removeRestriction leaves
				// it cleared, and getRestriction then reads DENY.
				if (aValue == SettingValue.ALLOW) {
					FileLogger.verbose(TAG, "setRestrictionState() addUserRestriction: " + nRestrictionKey);
					devicePolicyManager.addUserRestriction(adminComponent, nRestrictionKey);
				}
				else {
					FileLogger.verbose(TAG, "setRestrictionState() clearUserRestriction: " + nRestrictionKey);
					devicePolicyManager.clearUserRestriction(adminComponent, nRestrictionKey);
				}
				break;
			}
			case CAMERA:
				FileLogger.verbose(TAG, "setCameraDisabled: " + !shouldClearRestriction);
				// The value is negated, so DENY calls setCameraDisabled(true) and ALLOW or NOT_SET
				// call it with false. The two branches below follow the same pattern.
				devicePolicyManager.setCameraDisabled(adminComponent, !shouldClearRestriction);
				break;
			case SCREEN_CAPTURE:
				FileLogger.verbose(TAG, "setScreenCaptureDisabled: " + !shouldClearRestriction);
				devicePolicyManager.setScreenCaptureDisabled(adminComponent, !shouldClearRestriction);
				break;
			case AUDIO:
				FileLogger.verbose(TAG, "setMasterVolumeMuted: " + !shouldClearRestriction);
				devicePolicyManager.setMasterVolumeMuted(adminComponent, !shouldClearRestriction);
				break;
			case BLUETOOTH_CONTACT_SHARING: {
				FileLogger.verbose(TAG, "setBluetoothContactSharingDisabled: " + !shouldClearRestriction);
				devicePolicyManager.setBluetoothContactSharingDisabled(adminComponent, !shouldClearRestriction);
				break;
			}
			case CROSS_PROFILE_CONTACTS_SEARCH: {
				FileLogger.verbose(TAG, "setCrossProfileContactSearchEnabled: " + shouldClearRestriction);
				// The SDK level was read at the start of the method. On level 34 and above, the
				// access-policy API is used without the admin component, and the value true passes
				// a null policy. getRestriction splits on the same level, so a read matches the
				// write.
				if (nOSLevel >= 34) {
					devicePolicyManager.setManagedProfileContactsAccessPolicy(buildContactsPolicy(shouldClearRestriction));
				}
				else {
					devicePolicyManager.setCrossProfileContactsSearchDisabled(adminComponent, !shouldClearRestriction);
				}
				break;
			}
			case CROSS_PROFILE_CALLER_ID: {
				FileLogger.verbose(TAG, "setCrossProfileCallerIdEnabled: " + shouldClearRestriction);
				if (nOSLevel >= 34) {
					devicePolicyManager.setManagedProfileCallerIdAccessPolicy(buildContactsPolicy(shouldClearRestriction));
				}
				else {
					devicePolicyManager.setCrossProfileCallerIdDisabled(adminComponent, !shouldClearRestriction);
				}
				break;
			}
			case BACKUP_SERVICE: {
				FileLogger.verbose(TAG, "setBackupServiceEnabled: " + shouldClearRestriction);
				// This API takes "enabled", so the value is not negated: DENY passes false.
				devicePolicyManager.setBackupServiceEnabled(adminComponent, shouldClearRestriction);
				break;
			}
			case PLAY_STORE_FOR_UNMANAGED_ACCOUNTS: {
				FileLogger.verbose(TAG, "setPlayStoreForUnmanageAccountsAllowed: " + shouldClearRestriction);
				// First we get the current restrictions
				Bundle nCurrent = devicePolicyManager.getApplicationRestrictions(adminComponent, "com.android.vending");
				Bundle nRestrictions = new Bundle(nCurrent);
				if (shouldClearRestriction) {
					if (nRestrictions.containsKey("allowed_accounts")) {
						nRestrictions.remove("allowed_accounts");
					}
				}
				else {
					// If there is no work account name, an empty string is stored. The key is
					// still present, so getRestriction reads DENY.
					final String nWorkAccount = DeviceUtils.getWorkAccountName(context);
					nRestrictions.putString("allowed_accounts", nWorkAccount != null ? nWorkAccount : "" );
				}
				// The whole merged bundle is written back for the package.
				devicePolicyManager.setApplicationRestrictions(adminComponent, "com.android.vending", nRestrictions);
				break;
			}
			default: {
				// Any type without a case throws UnsupportedOperationException. The catch below
				// does not handle it, so it escapes unchanged.
				String nMessage = "Unknown RestrictionType: " + aType;
				throw new UnsupportedOperationException(nMessage);
			}
			}
		}
		catch (SecurityException ex) {
			// Only a SecurityException is mapped to a PolicyException, and it carries the generic
			// error string.
			FileLogger.warnThrowable(TAG, ex);
			final String nErrorInfo = context.getString(R.string.error_unknown);
			throw new PolicyException(nErrorInfo);
		}
	}
	
	@Override
	public void setBlacklistedSystemApplications(List<MessageNode> aPackages) throws PolicyException {
		FileLogger.debug(TAG, "setBlacklistedSystemApplications()");
		try {
			// A null list or a null node throws a NullPointerException inside the try block. That
			// exception is only logged, and nothing is passed on.
			List<String> nNames = new ArrayList<>();
			for (MessageNode nNode : aPackages) {
				nNames.add(nNode.getValue());
				FileLogger.debug(TAG, "setBlacklistedSystemApplications(), hiding application: " + nNode.getValue());
			}
			// The names are collected first and then handed over in one call after the loop.
			DeviceUtils.removeBlacklistedInstallers(context, nNames);
		}
		catch (NullPointerException | IllegalArgumentException nExNotSupported) {
			FileLogger.warn(TAG, nExNotSupported.getMessage());
		}
		catch (SecurityException nExSecurity) {
			FileLogger.warnThrowable(TAG, nExSecurity);
			throw new PolicyException(context.getString(R.string.error_not_profile_owner_or_device_owner));
		}
	}
	
	@Override
	public void setLocationMode(LocationMode aMode) {
		FileLogger.verbose(TAG, "setLocationMode(), aMode=" + aMode );
		// On SDK 30 and above, every mode except NOT_SET goes through setLocationEnabled with the
		// mode's enabled flag. Below 30, only the four listed modes write LOCATION_MODE. For
		// example, HIGH_ACCURACY on level 33 calls setLocationEnabled, while on level 28 it writes
		// getModeValue() as a string. NOT_SET writes nothing at any level.
		if (Build.VERSION.SDK_INT >= 30 && aMode != LocationMode.NOT_SET) {
			devicePolicyManager.setLocationEnabled(adminComponent, aMode.isLocationEnabled());
		}
		else if (aMode == LocationMode.BATTERY_SAVING || aMode == LocationMode.HIGH_ACCURACY ||
				 aMode == LocationMode.SENSORS_ONLY || aMode == LocationMode.OFF) {
			devicePolicyManager.setSecureSetting(adminComponent, Settings.Secure.LOCATION_MODE, String.valueOf(aMode.getModeValue()));
		}
	}
	
	@Override
	public void disableFactoryResetProtection() {
		FileLogger.debug(TAG, "disableFactoryResetProtection()");
		// A new bundle replaces everything this admin set for the package, so any earlier keys
		// there are dropped.
		Bundle nFRPBundle = new Bundle();
		nFRPBundle.putBoolean("disableFactoryResetProtectionAdmin", true);
		devicePolicyManager.setApplicationRestrictions(adminComponent, "com.google.android.gms", nFRPBundle);
		Intent nFRPIntent = new Intent("com.google.android.gms.auth.FRP_CONFIG_CHANGED");
		nFRPIntent.setPackage("com.google.android.gms");
		nFRPIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The broadcast is sent after the restrictions are written, so the package sees the new
		// values when it is notified.
		context.sendBroadcast(nFRPIntent);
	}
	
	@Override
	public void setAggregateAfwRestrictions() throws PolicyException {
		FileLogger.debug(TAG, "setAggregateAFWRestrictions()");
		// The database is opened on each call and closed in the finally block even if a step
		// throws.
		ResourceStore nDeviceDatabase = DatabaseFactory.createDeviceDatabase(context);
		try {
			// Step one handle runtime permission policy
			List<PolicyRecord> nPolicyList = nDeviceDatabase.loadPolicies();
			// An empty list leaves DEFAULT. For records [GRANTED, DEFAULT, DENIED], GRANTED is
			// taken, DEFAULT is skipped and DENIED replaces GRANTED, so the result is DENIED.
			PermissionPromptMode nPermissionPolicy = PermissionPromptMode.DEFAULT;
			for (PolicyRecord nPolicy : nPolicyList) {
				PermissionPromptMode nValue = nPolicy.getPolicyValue();

				// A DENIED policy wins, a GRANTED policy only gives way to DENIED,
				// any other value is replaced by the next one.
                boolean nSkipPolicy = PermissionPromptMode.DENIED.equals(nPermissionPolicy) ||
                        (PermissionPromptMode.GRANTED.equals(nPermissionPolicy) && !PermissionPromptMode.DENIED.equals(nValue));
				if (nSkipPolicy) {
					continue;
				}

				nPermissionPolicy = nValue;
			}
			// The merged policy is applied once, before account types and restrictions are
			// handled.
			setDefaultPermissionPolicy(nPermissionPolicy);

			// Step two handle account type restrictions
			List<String> nShouldBeDenied = new ArrayList<>();
			// Duplicate account types in the records are harmless, because only contains() is used
			// on this list.
			List<DeniedAccountRecord> nFailedAccounts = nDeviceDatabase.loadDeniedAccounts();
			for (DeniedAccountRecord nDeniedAccount : nFailedAccounts) {
				nShouldBeDenied.add(nDeniedAccount.getDeniedAccountType());
			}
			// Only the differences between the stored and the current lists are changed, so an
			// account type in both lists is not touched. Failures inside setAccountTypeDenied are
			// only logged and do not stop the run.
			List<String> nAreDenied = Arrays.asList(getDeniedAccountTypes());
			FileLogger.debug(TAG, "Updating deny account restrictions, shouldBeDenied=" + DeviceUtils.listToString(nShouldBeDenied)+ ", areDenied=" + DeviceUtils.listToString(nAreDenied));
			// Example: stored [a, b] and current [b, c]. This loop allows c, the next loop denies
			// a, and b is left alone. If getDeniedAccountTypes failed and returned an empty array,
			// every stored type is denied again.
			for (String nAccountType : nAreDenied) {
				if (!nShouldBeDenied.contains(nAccountType)) {
					FileLogger.debug(TAG, "Allowing account type " + nAccountType);
					setAccountTypeDenied(nAccountType, false);
				}
			}
			for (String nAccountType : nShouldBeDenied) {
				if (!nAreDenied.contains(nAccountType)) {
					FileLogger.debug(TAG, "Denying account type " + nAccountType);
					setAccountTypeDenied(nAccountType, true);
				}
			}

			// Step three handle restrictions
			List<RestrictionRecord> nRestrictionList = nDeviceDatabase.loadRestrictions();
			// The kiosk flags seed DENY entries before the stored records are merged over them.
			Map<UserRestriction, SettingValue> nMap = new HashMap<>();
			fillDeniedRestrictions(nMap);
			for (RestrictionRecord nRestrictionRecord : nRestrictionList) {
				UserRestriction nType = nRestrictionRecord.getRestrictionType();
				SettingValue nValue = nRestrictionRecord.getRestrictionValue();

				// An ALLOW already in the map wins. A DENY gives way only to ALLOW. Any other
				// value is replaced. Example: the kiosk sets ADD_USER=DENY, a record
				// ADD_USER=ALLOW replaces it, and a later ADD_USER=DENY is skipped.
				if (nMap.containsKey(nType)) {
					SettingValue nComputedValue = nMap.get(nType);
					if (SettingValue.ALLOW.equals(nComputedValue) ||
						(SettingValue.DENY.equals(nComputedValue) && !SettingValue.ALLOW.equals(nValue))) {
						continue;
					}
				}

				nMap.put(nType, nValue);
			}

			// Apply changes
			for (UserRestriction nRestriction : UserRestriction.values()) {
				if (nMap.containsKey(nRestriction)) {
					applyRestriction(nRestriction, nMap.get(nRestriction));
				}
				else {
					// Not configured, reset to the default value
					removeRestriction(nRestriction);
				}
			}
		}
		finally {
			nDeviceDatabase.close();
		}
	}
	
	@Override
	public void removeRestriction(UserRestriction aType) throws PolicyException {
		FileLogger.verbose(TAG, "resetRestrictionState(), aType=" + aType );
		// UNKNOWN is ignored here rather than reaching applyRestriction.
		if (aType.equals(UserRestriction.UNKNOWN))
			return;
		
		// NOT_SET lifts plain restrictions and clears the disabled flags in the same way ALLOW
		// does.
		SettingValue nDefaultValue = SettingValue.NOT_SET;
		// These defaults make a reset type read back as not enabled in hasAnyRestriction. The three types
		// here read DENY, and PARENT_WEB_LINKS with NOT_SET is cleared and also reads DENY.
		if (aType.equals(UserRestriction.INSTALL_UNKNOWN_SOURCES) ||
			aType.equals(UserRestriction.DEBUGGING_FEATURES) ||
			aType.equals(UserRestriction.BACKUP_SERVICE)) {
			nDefaultValue = SettingValue.DENY;
		}
		// The reset goes through the same SDK and owner checks, so types that do not apply are
		// skipped silently.
		applyRestriction(aType, nDefaultValue);
	}
	
	@Override
	public void disableKioskModeRestrictions() {
		// Allow all kiosk mode restrictions
		FileLogger.debug(TAG, "Disabling kiosk mode restrictions");
		// Only the flags that are currently set are allowed again; restrictions whose flag is
		// clear are not touched. HashMap key order is unspecified, so after a failure it varies
		// which restrictions were already allowed. Every exception is logged, and the method never
		// throws.
		Map<UserRestriction, SettingValue> nMap = new HashMap<>();
		fillDeniedRestrictions(nMap);
		try {
			for (UserRestriction nRestriction : nMap.keySet()) {
				applyRestriction(nRestriction, SettingValue.ALLOW);
			}
		}
		catch (Exception nEx) {
			FileLogger.errorWithThrowable(TAG, nEx, "Failed to disable restriction state");
		}
	}

	@Override
	public SettingValue getRestriction(UserRestriction aType) throws PolicyException {
		// No management-mode check is made here. hasAnyRestriction filters by owner before it
		// calls this method.
		SettingValue nResult;

		// Check if the current API level is too low for this restriction
		int nOSLevel = Build.VERSION.SDK_INT;
		// A restriction the OS level cannot support reads as NOT_SET, which hasAnyRestriction never counts
		// as enabled.
		if (nOSLevel < aType.getMinSdk()) {
			FileLogger.verbose(TAG, "Current API level " + nOSLevel + " is too low for restriction " + aType + " (min " + aType.getMinSdk() + ") -> returning NOT_SET");
			FileLogger.verbose(TAG, "getRestrictionState(), aType=" + aType + ", result=" + SettingValue.NOT_SET );
			return SettingValue.NOT_SET;
		}

		// Handle the AFW restrictions
		try {
			switch (aType) {
				case APPS_CONTROL:
				case CONFIG_CREDENTIALS:
				case CONFIG_VPN:
				case CROSS_PROFILE_COPY_PASTE:
				case DEBUGGING_FEATURES:
				case INSTALL_UNKNOWN_SOURCES:
				case MODIFY_ACCOUNTS:
				case OUTGOING_BEAM:
				case SHARE_LOCATION:
				case UNINSTALL_APPS:
				case VERIFY_APPS:
				case USER_ICON_MODIFICATION:
				case WALLPAPER_MODIFICATION:
				case ADD_USER:
				case ADJUST_VOLUME:
				case CONFIG_BLUETOOTH:
				case CONFIG_CELL_BROADCAST:
				case CONFIG_MOBILE_NETWORKS:
				case CONFIG_TETHERING:
				case CONFIG_WIFI:
				case CREATE_WINDOWS:
				case DATA_ROAMING:
				case FACTORY_RESET:
				case FUN:
				case MOUNT_PHYSICAL_MEDIA:
				case NETWORK_RESET:
				case OUTGOING_CALLS:
				case REMOVE_USER:
				case SAFE_BOOT:
				case SMS:
				case UNMUTE_MICROPHONE:
				case USB_FILE_TRANSFER:
				case ADD_MANAGED_PROFILE:
				case AUTOFILL:
				case BLUETOOTH:
				case BLUETOOTH_SHARING:
				case REMOVE_MANAGED_PROFILE:
				case AIRPLANE_MODE:
				case AMBIENT_DISPLAY:
				case CONFIG_BRIGHTNESS:
				case CONFIG_DATE_TIME:
				case CONFIG_LOCALE:
				case CONFIG_LOCATION:
				case CONFIG_SCREEN_TIMEOUT:
				case PRINTING:
				case SHARE_INTO_MANAGED_PROFILE:
				case SYSTEM_ERROR_DIALOGS:
				case UNIFIED_PASSWORD:
				case USER_SWITCH:
				case ULTRA_WIDEBAND:
					// The presence of the user restriction means DENY.
					if (userManager.hasUserRestriction(aType.getKey())) {
						nResult = SettingValue.DENY;
					}
					else {
						nResult = SettingValue.ALLOW;
					}
					break;
				case PARENT_WEB_LINKS:
					// In this case we invert the logic and check for ALLOW
					if (userManager.hasUserRestriction(aType.getKey())) {
						nResult = SettingValue.ALLOW;
					}
					else {
						nResult = SettingValue.DENY;
					}
					break;
				case CAMERA:
					if (devicePolicyManager.getCameraDisabled(adminComponent)) {
						nResult = SettingValue.DENY;
					}
					else {
						nResult = SettingValue.ALLOW;
					}
					break;
				case SCREEN_CAPTURE:
					if (devicePolicyManager.getScreenCaptureDisabled(adminComponent)) {
						nResult = SettingValue.DENY;
					}
					else {
						nResult = SettingValue.ALLOW;
					}
					break;
				case AUDIO:
					if (devicePolicyManager.isMasterVolumeMuted(adminComponent)) {
						nResult = SettingValue.DENY;
					}
					else {
						nResult = SettingValue.ALLOW;
					}
					break;
				case BLUETOOTH_CONTACT_SHARING:
					if (devicePolicyManager.getBluetoothContactSharingDisabled(adminComponent)) {
						nResult = SettingValue.DENY;
					}
					else {
						nResult = SettingValue.ALLOW;
					}
					break;
				case CROSS_PROFILE_CONTACTS_SEARCH:
					// On level 34 and above, only the presence of a policy is read, matching
					// buildContactsPolicy.
					if (nOSLevel >= 34) {
						nResult = toRestrictionValue(devicePolicyManager.getManagedProfileContactsAccessPolicy());
					}
					else {
						if (devicePolicyManager.getCrossProfileContactsSearchDisabled(adminComponent)) {
							nResult = SettingValue.DENY;
						}
						else {
							nResult = SettingValue.ALLOW;
						}
					}
					break;
				case CROSS_PROFILE_CALLER_ID:
					if (nOSLevel >= 34) {
						nResult = toRestrictionValue(devicePolicyManager.getManagedProfileCallerIdAccessPolicy());
					}
					else {
						if (devicePolicyManager.getCrossProfileCallerIdDisabled(adminComponent)) {
							nResult = SettingValue.DENY;
						}
						else {
							nResult = SettingValue.ALLOW;
						}
					}
					break;
				case BACKUP_SERVICE:
					// An enabled backup service reads ALLOW. After removeRestriction's DENY it
					// reads DENY.
					if (devicePolicyManager.isBackupServiceEnabled(adminComponent)) {
						nResult = SettingValue.ALLOW;
					}
					else {
						nResult = SettingValue.DENY;
					}
					break;
				case PLAY_STORE_FOR_UNMANAGED_ACCOUNTS: {
					Bundle nRestrictions = devicePolicyManager.getApplicationRestrictions(adminComponent, "com.android.vending");
					// Only the presence of the key is checked, so an empty account name still
					// reads DENY.
					if (nRestrictions.containsKey("allowed_accounts")) {
						nResult = SettingValue.DENY;
					}
					else {
						nResult = SettingValue.ALLOW;
					}
					break;
				}
				default:
					String nMessage = "Unknown RestrictionType: " + aType;
					throw new UnsupportedOperationException(nMessage);
			}
		}
		catch (SecurityException ex) {
			FileLogger.warnThrowable(TAG, ex);
			// Read failures use a fixed message, unlike applyRestriction, which uses a string
			// resource.
			throw new PolicyException("AFW error");
		}
		// This is logged only on success. The early NOT_SET return logs separately.
		FileLogger.verbose(TAG, "getRestrictionState(), aType=" + aType + ", result=" + nResult );
		return nResult;
	}

	@Override
	public void enableFactoryResetProtection(List<String> aAccounts) {
		FileLogger.debug(TAG, "enableFactoryResetProtection(), aAccounts=" + DeviceUtils.listToString(aAccounts));
		Bundle nFRPBundle = new Bundle();
		// Writing false here turns off the disable switch that disableFactoryResetProtection sets.
		nFRPBundle.putBoolean("disableFactoryResetProtectionAdmin", false);
		// One account is stored as a single string and several as a string array. For example,
		// ["a"] uses putString and ["a","b"] stores an array of two. A null or empty list stores
		// the key with a null value.
		if (aAccounts != null && !aAccounts.isEmpty()) {
			if (aAccounts.size() > 1) {
				nFRPBundle.putStringArray("factoryResetProtectionAdmin", aAccounts.toArray(new String[0]));
			} else {
				nFRPBundle.putString("factoryResetProtectionAdmin", aAccounts.get(0));
			}
		} else {
			nFRPBundle.putString("factoryResetProtectionAdmin", null);
		}
		// As in disableFactoryResetProtection, the whole bundle of this package is replaced, and the broadcast tells
		// that package the configuration changed.
		devicePolicyManager.setApplicationRestrictions(adminComponent, "com.google.android.gms", nFRPBundle);
		Intent nFRPIntent = new Intent("com.google.android.gms.auth.FRP_CONFIG_CHANGED");
		nFRPIntent.setPackage("com.google.android.gms");
		nFRPIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.sendBroadcast(nFRPIntent);
	}
	
	/**
	 **********************************************************************************************
	 * Gets a list of all the account types that currently disabled management.
	 * 
	 * @return An (possibly empty) array of account types that disable management.
	 **********************************************************************************************
	 */
	public String[] getDeniedAccountTypes() {
		FileLogger.debug(TAG, "getAccountTypesWithManagementDisabled()");
        // The empty default means a NullPointerException, IllegalArgumentException or
        // SecurityException is only logged, and the caller still gets an array.
        String[] nTypesDenied = new String[0];
		try {
			nTypesDenied = devicePolicyManager.getAccountTypesWithManagementDisabled();
		}
		catch (NullPointerException | IllegalArgumentException nExNotSupported) {
			FileLogger.error(TAG, nExNotSupported.getMessage());
		}
		catch (SecurityException nExSecurity) {
			FileLogger.errorThrowable(TAG, nExSecurity);
		}
		
		return nTypesDenied;
	}
	
	/**
	 **********************************************************************************************
	 * Disables or enables management for the specified account type.
	 * 
	 * @param aAccountType The account type to deny access to the app for.
	 *  example: "com.google" for all google accounts
	 * 
	 * @param aDeny Indicates if access should be denied.
	 **********************************************************************************************
	 */
	public void setAccountTypeDenied(String aAccountType, boolean aDeny) {
		FileLogger.debug(TAG, "setAccountTypeDenied() for account type: " + aAccountType + ". aDeny = " + aDeny);
		try {
			// Passing true disables management for the type and false enables it again.
			devicePolicyManager.setAccountManagementDisabled(adminComponent, aAccountType, aDeny);
		}
		catch (NullPointerException | IllegalArgumentException nExNotSupported) {
			FileLogger.error(TAG, nExNotSupported.getMessage());
		}
		catch (SecurityException nExSecurity) {
			FileLogger.errorThrowable(TAG, nExSecurity);
		}
	}
	
	/**
	 **********************************************************************************************
	 * Sets the default runtime-permission policy for the managed user the caller belongs to.
	 * 
	 * @param aPolicy The permission policy to apply.
	 **********************************************************************************************
	 */
	public void setDefaultPermissionPolicy(PermissionPromptMode aPolicy) {
		FileLogger.debug(TAG, "setDefaultRuntimePermissionPolicy(): " + aPolicy);
		// The code is passed to the platform as is. There is no catch here, so a SecurityException
		// propagates through setAggregateAfwRestrictions unchanged.
		devicePolicyManager.setPermissionPolicy(adminComponent, aPolicy.getCode());
	}
}
