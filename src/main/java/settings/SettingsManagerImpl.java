/*
 * Keeps the agent's configuration in the app's default SharedPreferences and applies settings that
 * arrive in a SettingsMessage. Reads go straight to the preferences through getters with a default
 * for each key. Writes go through a PreferencesEditor obtained from edit(): its setters stage only
 * values that differ from what is committed, and the caller ends with commit(), after which the
 * editor refuses further calls. Numbers and byte arrays are stored as text and parsed or
 * Base64-decoded on read, so each getter must match its setter's format. applySettings copies
 * message fields into one editor, connects WiFi networks and commits, then stores Knox and AFW
 * keys in separate editors before activation, a notification or broadcasts. getInstance hands out
 * one shared instance.
 */
package settings;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.dcmglobal.client.testing.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.message.SettingsMessage;

import app.securityaction.ExecutedSecurityAction;
import app.securityaction.ExecutedSecurityActionSerializer;
import app.securityaction.ExecutedSecurityActionSerializerFactory;

import app.model.ActivationState;
import app.model.ClientStatus;
import app.model.ColorScheme;
import app.model.Corner;
import app.model.DeviceUtils;
import app.model.LocationProvider;
import app.model.LockTaskMode;
import app.model.ManagementMode;
import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.SwitchState;

import logging.FileLogger;

import wifi.NetworkHandler;
import wifi.WifiException;

import safe.application.KnoxActivator;

import org.spongycastle.util.encoders.Base64;

/**
 * Package-private; callers reach it through getInstance, which creates it once and binds it to the
 * first Context passed in.
 */
final class SettingsManagerImpl implements AgentSettings {

	/**
	 * Created lazily under the class lock in getInstance and never reset, so every caller shares
	 * the same preferences and context.
	 */
	private static AgentSettings instance;
	private final SharedPreferences preferences;
	/**
	 * Supplies the resource defaults for the interval and log severity getters and the system
	 * services. It also sends the broadcasts and runs the Knox activation in applySettings.
	 */
	private final Context context;

	/**
	 * A one-shot transaction over the preferences. Setters stage changes on a single
	 * SharedPreferences.Editor and compare them with the committed values to track whether
	 * anything differs. The editor becomes unusable once commit() runs, and each setter returns
	 * this so calls can be chained.
	 */
	private static class PreferencesEditor implements SettingsEditor {
		private final SharedPreferences preferences;
		/**
		 * Set to null in commit(). Every staging method and isChanged check for null and throw
		 * IllegalStateException, so an editor cannot be reused after committing.
		 */
		private SharedPreferences.Editor editor;
		/**
		 * Becomes true once any staged write or removal differs from the committed value. Callers
		 * such as applySettings use it to skip a commit that would write nothing.
		 */
		private boolean changed;

		PreferencesEditor(final SharedPreferences aPreferences) {
			preferences = aPreferences;
			editor = aPreferences.edit();
		}

		/**
		 * Skips the write when the committed value already equals the new one, so repeating a
		 * value leaves changed false. A null stages a removal and always counts as a change, even
		 * if the key was absent. The comparison is made against committed data, not against
		 * earlier writes staged on this editor.
		 */
		private void setStringValue(final String anKey, final String anValue) {
			if (editor == null) {
				throw new IllegalStateException("Settings editor has already been closed");
			}

			if (anValue == null) {
				editor.remove(anKey);
				changed = true;
			} else if (!preferences.contains(anKey)
					|| !preferences.getString(anKey, anValue).equals(anValue)) {
				editor.putString(anKey, anValue);
				changed = true;
			}
		}

		/**
		 * Uses the same change test as setStringValue. Booleans have no null case, so this method
		 * can overwrite a key but never remove it.
		 */
		private void setBooleanValue(final String anKey, final boolean anValue) {
			if (editor == null) {
				throw new IllegalStateException("Settings editor has already been closed");
			}

			if (!preferences.contains(anKey)
					|| preferences.getBoolean(anKey, anValue) != anValue) {
				editor.putBoolean(anKey, anValue);
				changed = true;
			}
		}

		private void setBytesValue(final String anKey, final byte[] anValue) {
			// Byte values are stored as strings produced by Base64.toBase64String. The getters pass them
			// through Base64.decode, and null removes the key.
			setStringValue(anKey, anValue == null ? null : Base64.toBase64String(anValue));
		}

		/**
		 * Floats are kept as text: 12.5f is stored as "12.5" and read back by
		 * getLocationTrackingMinDistance with Float.parseFloat.
		 */
		private void setFloatValue(final String anKey, final Float anValue) {
			setStringValue(anKey, anValue == null ? null : String.valueOf(anValue));
		}

		/**
		 * Integers are kept as decimal text that getters parse with Integer.parseInt, so 15
		 * becomes "15". A non-null value that ValueValidator.isValid rejects is dropped without
		 * error and does not mark the editor changed. A null bypasses validation and removes the
		 * key.
		 */
		private void setIntegerValue(final String anKey, final Integer anValue) {
			if (anValue == null || ValueValidator.isValid(anKey, anValue)) {
				setStringValue(anKey, anValue == null ? null : String.valueOf(anValue));
			}
		}

		/**
		 * Uses the same scheme as setIntegerValue for longs: timestamps and ids are stored as
		 * decimal text and read back with Long.parseLong.
		 */
		private void setLongValue(final String anKey, final Long anValue) {
			if (anValue == null || ValueValidator.isValid(anKey, anValue)) {
				setStringValue(anKey, anValue == null ? null : String.valueOf(anValue));
			}
		}

		/**
		 * Validation and storage both see the trimmed text. For example, "  abc " is checked and
		 * stored as "abc", and it compares equal to a stored "abc", leaving changed false.
		 */
		private void setTrimmedStringValue(final String anKey, final String anValue) {
			if (anValue == null || ValueValidator.isValid(anKey, anValue.trim())) {
				setStringValue(anKey, anValue == null ? null : anValue.trim());
			}
		}

		/**
		 * A set is rewritten only when it is not yet stored or when equals finds it different from
		 * the stored set, so element order does not matter. A null removes the key when the key
		 * exists.
		 */
		private void setStringSetValue(final String anKey, final Set<String> anValue) {
			if (editor == null) {
				throw new IllegalStateException("Settings editor has already been closed");
			}

			if (preferences.contains(anKey) && anValue == null) {
				editor.remove(anKey);
				changed = true;
			} else if (!preferences.contains(anKey)
					|| !preferences.getStringSet(anKey, new HashSet<>()).equals(anValue)) {
				editor.putStringSet(anKey, anValue);
				changed = true;
			}
		}

		@Override
		public SettingsEditor setAfwAuthenticationToken(final String anToken) {
			setTrimmedStringValue("afw_authentication_token", anToken);
			return this;
		}

		@Override
		public SettingsEditor setAfwDeploymentId(final Long anId) {
			setLongValue("afw_deployment_id", anId);
			return this;
		}

		@Override
		public SettingsEditor setAfwEnvironmentWorking(final boolean aValue) {
			setBooleanValue("afw_environment_working", aValue);
			return this;
		}

		@Override
		public SettingsEditor setAllImeis(final String anImeis) {
			setTrimmedStringValue("all_imeis", anImeis);
			return this;
		}

		@Override
		public SettingsEditor setAutoGenerationIncomplete(final boolean aValue) {
			setBooleanValue("auto_generation_incomplete", aValue);
			return this;
		}

		@Override
		public SettingsEditor setBackwardsCompatibleEnterpriseKey(final String aKey) {
			setTrimmedStringValue("backwards_compatible_enterprise_key", aKey);
			return this;
		}

		@Override
		public SettingsEditor setCameraInventoryDelivered(final boolean aValue) {
			setBooleanValue("camera_inventory_delivered", aValue);
			return this;
		}

		@Override
		public SettingsEditor setClientGuid(final String aGuid) {
			setTrimmedStringValue("client_guid", aGuid);
			return this;
		}

		@Override
		public SettingsEditor setCollectSatelliteData(final boolean aValue) {
			setBooleanValue("collect_satellite_data", aValue);
			return this;
		}

		@Override
		public SettingsEditor setCompanyName(final String aCompanyName) {
			setTrimmedStringValue("company_name", aCompanyName);
			return this;
		}

		@Override
		public SettingsEditor setConfigFilePermissionDenied(final boolean aValue) {
			setBooleanValue("config_file_permission_denied", aValue);
			return this;
		}

		@Override
		public SettingsEditor setDataCollectionConsented(final boolean aValue) {
			setBooleanValue("data_collection_consented", aValue);
			return this;
		}

		@Override
		public SettingsEditor setDeniedPermissions(final Set<String> aPermissions) {
			setStringSetValue("denied_permissions", aPermissions);
			return this;
		}

		@Override
		public SettingsEditor setDeviceAdminEnabled(final boolean aValue) {
			setBooleanValue("device_admin_enabled", aValue);
			return this;
		}

		@Override
		public SettingsEditor setEnrollmentKey(final String aKey) {
			setTrimmedStringValue("enrollment_key", aKey);
			return this;
		}

		@Override
		public SettingsEditor setEnterpriseKey(final String aKey) {
			setTrimmedStringValue("enterprise_key", aKey);
			return this;
		}

		@Override
		public SettingsEditor setImei(final String anImei) {
			setTrimmedStringValue("imei", anImei);
			return this;
		}

		@Override
		public SettingsEditor setInstalledClientVersion(final int aVersion) {
			setIntegerValue("installed_client_version", aVersion);
			return this;
		}

		@Override
		public SettingsEditor setInvalidClientState(final boolean aValue) {
			setBooleanValue("invalid_client_state", aValue);
			return this;
		}

		@Override
		public SettingsEditor setInventoryIntervalMinutes(final Integer aValue) {
			setIntegerValue("inventory_interval_minutes", aValue);
			return this;
		}

		@Override
		public SettingsEditor setKioskModeAllowedPackageNames(final Set<String> aPackageNames) {
			setStringSetValue("kiosk_mode_allowed_package_names", aPackageNames);
			return this;
		}

		@Override
		public SettingsEditor setKioskModePackageName(final String aPackageName) {
			setTrimmedStringValue("kiosk_mode_package_name", aPackageName);
			return this;
		}

		@Override
		public SettingsEditor setKioskModeRestrictionFlags(final int aFlags) {
			setIntegerValue("kiosk_mode_restriction_flags", aFlags);
			return this;
		}

		@Override
		public SettingsEditor setKioskModeUiFeatureFlags(final int aFlags) {
			setIntegerValue("kiosk_mode_ui_feature_flags", aFlags);
			return this;
		}

		@Override
		public SettingsEditor setLastConnection(final Long aTime) {
			setLongValue("last_connection", aTime);
			return this;
		}

		@Override
		public SettingsEditor setLastConnectionOk(final boolean aValue) {
			setBooleanValue("last_connection_ok", aValue);
			return this;
		}

		@Override
		public SettingsEditor setLastInventoryCollection(final Long aTime) {
			setLongValue("last_inventory_collection", aTime);
			return this;
		}

		@Override
		public SettingsEditor setLastLocationReportedTime(final LocationProvider aProvider, final Long aValue) {
			// Appending the provider key to the base name gives one stored timestamp per
			// LocationProvider; the location tracking keys below use the same suffix scheme. No
			// getter in this class reads these timestamps.
			setLongValue("last_location_reported_time_" + aProvider.getKey(), aValue);
			return this;
		}

		@Override
		public SettingsEditor setLauncherExtraPackageNames(final Set<String> aPackageNames) {
			setStringSetValue("launcher_extra_package_names", aPackageNames);
			return this;
		}

		@Override
		public SettingsEditor setLauncherFlags(final int aFlags) {
			setIntegerValue("launcher_flags", aFlags);
			return this;
		}

		/**
		 * Package names are joined with '|' into one string rather than a string set, which keeps
		 * their order; getLauncherPackageNames splits them again. The ordered set {"a.b", "c.d"}
		 * is stored as "a.b|c.d", and an empty set joins to "".
		 */
		@Override
		public SettingsEditor setLauncherPackageNames(final Set<String> aPackageNames) {
			setTrimmedStringValue("launcher_package_names", String.join("|", aPackageNames));
			return this;
		}

		@Override
		public SettingsEditor setLauncherSingleAppKioskOverlayEnabled(final boolean aValue) {
			setBooleanValue("launcher_single_app_kiosk_overlay_enabled", aValue);
			return this;
		}

		@Override
		public SettingsEditor setLauncherSingleAppKioskOverlayPosition(final int aPosition) {
			setIntegerValue("launcher_single_app_kiosk_overlay_position", aPosition);
			return this;
		}

		@Override
		public SettingsEditor setLauncherTextColor(final int aTextColor) {
			setIntegerValue("launcher_text_color", aTextColor);
			return this;
		}

		@Override
		public SettingsEditor setLauncherType(final LockTaskMode aLockTaskMode) {
			// The mode is stored as its integer value and read back with LockTaskMode.fromValue,
			// so renumbering the enum would change the meaning of data already stored.
			setIntegerValue("launcher_type", aLockTaskMode.getValue());
			return this;
		}

		@Override
		public SettingsEditor setLocationTrackingMinDistance(final LocationProvider aProvider, final Float aValue) {
			setFloatValue("location_tracking_min_distance_" + aProvider.getKey(), aValue);
			return this;
		}

		@Override
		public SettingsEditor setLocationTrackingMinTime(final LocationProvider aProvider, final Long aValue) {
			setLongValue("location_tracking_min_time_" + aProvider.getKey(), aValue);
			return this;
		}

		@Override
		public SettingsEditor setLocationTrackingState(final LocationProvider aProvider, final SwitchState aState) {
			// States are stored by their code string and mapped back by SwitchState.fromCode in
			// getLocationTrackingState.
			setTrimmedStringValue("location_tracking_state_" + aProvider.getKey(), aState.getCode());
			return this;
		}

		@Override
		public SettingsEditor setLogSeverity(final Integer aSeverity) {
			setIntegerValue("log_severity", aSeverity);
			return this;
		}

		@Override
		public SettingsEditor setManagedProfileProvisioningComplete(final boolean aValue) {
			setBooleanValue("managed_profile_provisioning_complete", aValue);
			return this;
		}

		@Override
		public SettingsEditor setMissingIdentifiers(final boolean aValue) {
			setBooleanValue("missing_identifiers", aValue);
			return this;
		}

		@Override
		public SettingsEditor setMultiWindowModeBlocked(final boolean aValue) {
			setBooleanValue("multi_window_mode_blocked", aValue);
			return this;
		}

		@Override
		public SettingsEditor setNextConnection(final Long aTime) {
			setLongValue("next_connection", aTime);
			return this;
		}

		@Override
		public SettingsEditor setNextConnectionEnd(final Long aTime) {
			setLongValue("next_connection_end", aTime);
			return this;
		}

		@Override
		public SettingsEditor setNotificationStreamVolume(Integer aVolume) {
			setIntegerValue("notification_stream_volume", aVolume);
			return this;
		}

		@Override
		public SettingsEditor setPrivacyPolicyConsented(final boolean aValue) {
			setBooleanValue("privacy_policy_consented", aValue);
			return this;
		}

		@Override
		public SettingsEditor setProvisioningHandled(final boolean aValue) {
			setBooleanValue("provisioning_handled", aValue);
			return this;
		}

		@Override
		public SettingsEditor setProvisioningWpocod(final boolean aValue) {
			setBooleanValue("provisioning_wpocod", aValue);
			return this;
		}

		@Override
		public SettingsEditor setQueryIntervalMinutes(final Integer aMinutes) {
			setIntegerValue("query_interval_minutes", aMinutes);
			return this;
		}

		@Override
		public SettingsEditor setReinstallHackExecuted(final boolean aValue) {
			setBooleanValue("reinstall_hack_executed", aValue);
			return this;
		}

		@Override
		public SettingsEditor setResetPasswordTokenStatus(final ActivationState anActivationState) {
			setTrimmedStringValue("reset_password_token_status", anActivationState.getCode());
			return this;
		}

		@Override
		public SettingsEditor setRetryCount(final int aCount) {
			setIntegerValue("retry_count", aCount);
			return this;
		}

		@Override
		public SettingsEditor setRingStreamVolume(Integer aVolume) {
			setIntegerValue("ring_stream_volume", aVolume);
			return this;
		}

		@Override
		public SettingsEditor setRoamingAllowed(final boolean aValue) {
			setBooleanValue("roaming_allowed", aValue);
			return this;
		}

		@Override
		public SettingsEditor setRegistrationKey(final byte[] aKey) {
			setBytesValue("registration_key", aKey);
			return this;
		}

		@Override
		public SettingsEditor setRsaPrivateKey(final byte[] aKey) {
			setBytesValue("rsa_private_key", aKey);
			return this;
		}

		@Override
		public SettingsEditor setRsaPublicKey(final byte[] aKey) {
			setBytesValue("rsa_public_key", aKey);
			return this;
		}

		@Override
		public SettingsEditor setRuntimePermissionsFailed(final boolean aValue) {
			setBooleanValue("runtime_permissions_failed", aValue);
			return this;
		}

		@Override
		public SettingsEditor setServerGuid(final String aServerGuid) {
			setTrimmedStringValue("server_guid", aServerGuid);
			return this;
		}

		@Override
		public SettingsEditor setServerAddress(final String anAddress) {
			setTrimmedStringValue("server_address", anAddress);
			return this;
		}

		@Override
		public SettingsEditor setSetupWizard(boolean aDone) {
			setBooleanValue("setup_wizard", aDone);
			return this;
		}

		@Override
		public SettingsEditor setSymmetricKey(final byte[] aKey) {
			setBytesValue("symmetric_key", aKey);
			return this;
		}

		@Override
		public SettingsEditor setSyncStatus(final ClientStatus aStatus) {
			// Stored as the status's integer value and read back by getSyncStatus through
			// ClientStatus.fromValue.
			setIntegerValue("sync_status", aStatus.getValue());
			return this;
		}

		@Override
		public SettingsEditor setWifiIds(final Set<String> aWifiIds) {
			setStringSetValue("wifi_ids", aWifiIds);
			return this;
		}

		@Override
		public SettingsEditor addExecutedAction(final ExecutedSecurityAction anAction) {
			// The stored JSON list grows by one; ARMApplication reads and clears it after boot.
			ExecutedSecurityActionSerializer serializer = ExecutedSecurityActionSerializerFactory.create();
			// Reads the committed list, not anything staged on this editor. It appends the action
			// and writes the whole list back as one serialized string. An absent key starts from
			// an empty JSON array.
			List actions = serializer.deserialize(preferences.getString("executed_actions", "[]"));
			actions.add(anAction);
			setStringValue("executed_actions", serializer.serialize(actions));
			return this;
		}

		@Override
		public SettingsEditor setDeviceId(final long anId) {
			setLongValue("device_id", anId);
			return this;
		}

		@Override
		public SettingsEditor setEnrollmentTime(final long aTime) {
			setLongValue("enrollment_time", aTime);
			return this;
		}

		@Override
		public SettingsEditor setInventorySent(final boolean aValue) {
			setBooleanValue("inventory_sent", aValue);
			return this;
		}

		@Override
		public SettingsEditor setManagedProfileProvisioning(final boolean aValue) {
			setBooleanValue("managed_profile_provisioning", aValue);
			return this;
		}

		@Override
		public SettingsEditor setProvisioningCompleted(final boolean aValue) {
			setBooleanValue("provisioning_completed", aValue);
			return this;
		}

		@Override
		public SettingsEditor setStatusDetail(final String aDetail) {
			// Status texts go directly through setStringValue, so they are stored untrimmed and
			// unvalidated. No getter in this class reads status_detail.
			setStringValue("status_detail", aDetail);
			return this;
		}

		@Override
		public SettingsEditor setStatusMessage(final String aMessage) {
			setStringValue("status_message", aMessage);
			return this;
		}

		@Override
		public boolean isChanged() {
			if (editor == null) {
				throw new IllegalStateException("Settings editor has already been closed");
			}

			return changed;
		}

		@Override
		public void commit() {
			FileLogger.verbose("SettingsManager", "commit()");
			if (editor == null) {
				throw new IllegalStateException("Settings editor has already been closed");
			}

			editor.commit();
			editor = null;

			FileLogger.updateLevel();
		}
	}

	/**
	 * Binds to the default preferences file of the given context, the same file that every getter
	 * and editor of this instance uses.
	 */
	SettingsManagerImpl(Context aContext) {
		this.context = aContext;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	}

	/**
	 * Hands each configuration to NetworkHandler.connect in list order. A WifiException is logged
	 * and the loop moves on, so one bad network does not stop the rest. An empty list only logs
	 * the count.
	 */
	private void applyWifiConfigurations(List<SettingsMessage.WifiConfig> someConfigs) {
		FileLogger.verbose("SettingsManager", "applyWifiConfigurations(), configs count: " + someConfigs.size());

		if (!someConfigs.isEmpty()) {
			NetworkHandler networkHandler = ServiceLocator.getNetworkHandler();

			for (SettingsMessage.WifiConfig config : someConfigs) {
				// A network is connected as hidden only when both isHidden() and isHiddenFlag()
				// are true.
				boolean isHidden = config.isHidden() && config.isHiddenFlag();
				try {
					networkHandler.connect(config.getSsid(), isHidden, config.getPassword(), null);
				} catch (WifiException anException) {
					FileLogger.warnWithThrowable("SettingsManager", anException,
							"Failed to apply WiFi configuration from settings.");
				}
			}
		}
	}

	/**
	 * Synchronized on the class, so concurrent first calls create a single instance. The context
	 * from the first call is kept; later calls must still pass a non-null context, which is then
	 * ignored.
	 */
	public synchronized static AgentSettings getInstance(Context aContext) {
		if (aContext == null) {
			throw new IllegalArgumentException("Context parameter can't be null!");
		}

		FileLogger.verbose("SettingsManager", "getInstance()");
		if (instance == null) {
			instance = new SettingsManagerImpl(aContext);
		}

		return instance;
	}

	@Override
	public void clearSettings() {
		// apply() writes asynchronously, unlike PreferencesEditor.commit, and it removes every
		// key, including the stored keys and identifiers.
		preferences.edit().clear().apply();
	}

	@Override
	public SettingsEditor edit() {
		FileLogger.verbose("SettingsManager", "edit()");
		// Each call returns a new, independent editor. Two editors open at once both compare
		// against committed data, and the later commit wins for any keys they share.
		return new PreferencesEditor(preferences);
	}

	@Override
	public String getAfwAuthenticationToken() {
		return preferences.getString("afw_authentication_token", null);
	}

	@Override
	public long getAfwDeploymentId() {
		// A missing key yields Long.MIN_VALUE, parsed from its own decimal text. The last, next
		// and next-end connection getters use the same default.
		return Long.parseLong(preferences.getString("afw_deployment_id", String.valueOf(Long.MIN_VALUE)));
	}

	@Override
	public boolean isAfwEnvironmentWorking() {
		return preferences.getBoolean("afw_environment_working", false);
	}

	@Override
	public String getAllImeis() {
		return preferences.getString("all_imeis", null);
	}

	@Override
	public boolean isAutoGenerationIncomplete() {
		return preferences.getBoolean("auto_generation_incomplete", false);
	}

	@Override
	public String getBackwardsCompatibleEnterpriseKey() {
		return preferences.getString("backwards_compatible_enterprise_key", null);
	}

	@Override
	public boolean isCameraInventoryDelivered() {
		return preferences.getBoolean("camera_inventory_delivered", false);
	}

	@Override
	public String getClientGuid() {
		return preferences.getString("client_guid", null);
	}

	@Override
	public boolean isCollectSatelliteData() {
		return preferences.getBoolean("collect_satellite_data", false);
	}

	@Override
	public boolean isConfigFilePermissionDenied() {
		return preferences.getBoolean("config_file_permission_denied", false);
	}

	@Override
	public boolean isMissingIdentifiers() {
		return preferences.getBoolean("missing_identifiers", false);
	}

	@Override
	public String getCompanyName() {
		return preferences.getString("company_name", null);
	}

	@Override
	public boolean isDataCollectionConsented() {
		return preferences.getBoolean("data_collection_consented", false);
	}

	@Override
	public Set<String> getDeniedPermissions() {
		// A copy: callers add to the set and store it back, and the editor only writes a set that
		// differs from the stored one.
		return new HashSet<>(preferences.getStringSet("denied_permissions", new HashSet<>()));
	}

	@Override
	public boolean isDeviceAdminEnabled() {
		// Unlike most flags, this one reads as true until it is explicitly written;
		// isLastConnectionOk behaves the same way.
		return preferences.getBoolean("device_admin_enabled", true);
	}

	@Override
	public String getEnrollmentKey() {
		return preferences.getString("enrollment_key", null);
	}

	@Override
	public String getEnterpriseKey() {
		return preferences.getString("enterprise_key", null);
	}

	@Override
	public String getImei() {
		return preferences.getString("imei", null);
	}

	@Override
	public int getInstalledClientVersion() {
		// An absent key yields 0. Stored text that is not a valid int makes parseInt throw
		// NumberFormatException; only the two interval getters catch it.
		return Integer.parseInt(preferences.getString("installed_client_version", "0"));
	}

	@Override
	public boolean isInvalidClientState() {
		return preferences.getBoolean("invalid_client_state", false);
	}

	@Override
	public int getInventoryIntervalMinutes() {
		// The default comes from a string resource, so it is parsed as well. If the stored text is
		// not a number, the resource default is parsed instead: a stored "abc" returns the
		// resource value.
		try {
			return Integer.parseInt(preferences.getString("inventory_interval_minutes",
					context.getString(R.string.preference_default_inventory_interval)));
		} catch (NumberFormatException anException) {
			return Integer.parseInt(context.getString(R.string.preference_default_inventory_interval));
		}
	}

	@Override
	public Set<String> getKioskModeAllowedPackageNames() {
		// Returns the set exactly as getStringSet gives it, without the copy that
		// getDeniedPermissions makes.
		return preferences.getStringSet("kiosk_mode_allowed_package_names", new HashSet<>());
	}

	@Override
	public String getKioskModePackageName() {
		return preferences.getString("kiosk_mode_package_name", null);
	}

	@Override
	public int getKioskModeRestrictionFlags() {
		return Integer.parseInt(preferences.getString("kiosk_mode_restriction_flags", "0"));
	}

	@Override
	public int getKioskModeUiFeatureFlags() {
		return Integer.parseInt(preferences.getString("kiosk_mode_ui_feature_flags", "0"));
	}

	@Override
	public long getLastConnection() {
		return Long.parseLong(preferences.getString("last_connection", String.valueOf(Long.MIN_VALUE)));
	}

	@Override
	public boolean isLastConnectionOk() {
		return preferences.getBoolean("last_connection_ok", true);
	}

	@Override
	public long getLastInventoryCollection() {
		return Long.parseLong(preferences.getString("last_inventory_collection", "0"));
	}

	@Override
	public Set<String> getLauncherExtraPackageNames() {
		return preferences.getStringSet("launcher_extra_package_names", new HashSet<>());
	}

	@Override
	public int getLauncherFlags() {
		return Integer.parseInt(preferences.getString("launcher_flags", "0"));
	}

	@Override
	public Set<String> getLauncherPackageNames() {
		// Reverses the '|' join in setLauncherPackageNames. "a.b|c.d" yields the ordered set [a.b,
		// c.d], and an absent or empty value yields an empty set.
		String packages = preferences.getString("launcher_package_names", "");

		// Splitting "" would return a one-element array holding "", so the empty case is handled
		// first; otherwise the set would hold an empty name.
		if (packages.isEmpty()) {
			return new LinkedHashSet<>();
		} else {
			// The pipe is escaped because split takes a regular expression, and an unescaped "|"
			// would split between every character.
			String[] packageArray = packages.split("\\|");
			return new LinkedHashSet<>(Arrays.asList(packageArray));
		}

	}

	@Override
	public Boolean isLauncherSingleAppKioskOverlayEnabled() {
		return preferences.getBoolean("launcher_single_app_kiosk_overlay_enabled", false);
	}

	@Override
	public Corner getLauncherSingleAppKioskOverlayPosition() {
		// The position is stored as integer text and mapped by Corner.fromValue, with the default
		// text used when the key is absent.
		return Corner.fromValue(Integer.parseInt(preferences.getString("launcher_single_app_kiosk_overlay_position",
				"1")));
	}

	@Override
	public LockTaskMode getLauncherType() {
		return LockTaskMode.fromValue(Integer.parseInt(preferences.getString("launcher_type",
				String.valueOf(LockTaskMode.UNKNOWN.getValue()))));
	}

	@Override
	public ColorScheme getLauncherTextColor() {
		return ColorScheme.fromValue(Integer.parseInt(preferences.getString("launcher_text_color", "2")));
	}

	@Override
	public SwitchState getLocationTrackingState(LocationProvider aProvider) {
		// Uses the same per-provider key as setLocationTrackingState, and each call logs its
		// result at verbose level.
		SwitchState state = SwitchState.fromCode(preferences.getString("location_tracking_state_" + aProvider.getKey(),
				"2"));
		FileLogger.verbose("SettingsManager", "getLocationTrackingState(), aProvider=" + aProvider + ", result=" + state);
		return state;
	}

	@Override
	public float getLocationTrackingMinDistance(LocationProvider aProvider) {
		float distance = Float.parseFloat(preferences.getString("location_tracking_min_distance_" + aProvider.getKey(),
				"0"));
		FileLogger.verbose("SettingsManager", "getLocationTrackingMinDistance(), aProvider=" + aProvider + ", result=" + distance);
		return distance;
	}

	@Override
	public long getLocationTrackingMinTime(LocationProvider aProvider) {
		long time = Long.parseLong(preferences.getString("location_tracking_min_time_" + aProvider.getKey(),
				"3600000"));
		FileLogger.verbose("SettingsManager", "getLocationTrackingMinTime(), aProvider=" + aProvider + ", result=" + time);
		return time;
	}

	@Override
	public int getLogSeverity() {
		// Unlike the interval getters, this one does not catch a non-numeric stored or resource
		// value.
		return Integer.parseInt(preferences.getString("log_severity",
				context.getString(R.string.preference_default_logging_level)));
	}

	@Override
	public boolean isManagedProfileProvisioningComplete() {
		return preferences.getBoolean("managed_profile_provisioning_complete", false);
	}

	@Override
	public boolean isMultiWindowModeBlocked() {
		return preferences.getBoolean("multi_window_mode_blocked", false);
	}

	@Override
	public long getNextConnection() {
		return Long.parseLong(preferences.getString("next_connection", String.valueOf(Long.MIN_VALUE)));
	}

	@Override
	public long getNextConnectionEnd() {
		return Long.parseLong(preferences.getString("next_connection_end", String.valueOf(Long.MIN_VALUE)));
	}

	@Override
	public int getNotificationStreamVolume() {
		return Integer.parseInt(preferences.getString("notification_stream_volume", "0"));
	}

	@Override
	public boolean isPrivacyPolicyConsented() {
		return preferences.getBoolean("privacy_policy_consented", false);
	}

	@Override
	public boolean isProvisioningHandled() {
		return preferences.getBoolean("provisioning_handled", false);
	}

	@Override
	public boolean isProvisioningWpocod() {
		return preferences.getBoolean("provisioning_wpocod", false);
	}

	@Override
	public long getQueryIntervalMinutes() {
		// Returns a long although setQueryIntervalMinutes stores an Integer; the decimal text
		// parses either way. The fallback works the same as in getInventoryIntervalMinutes.
		try {
			return Long.parseLong(preferences.getString("query_interval_minutes",
					context.getString(R.string.preference_default_query_interval)));
		} catch (NumberFormatException anException) {
			return Long.parseLong(context.getString(R.string.preference_default_query_interval));
		}
	}

	@Override
	public boolean isNetworkRequiredToQuery() {
		// No setter in this class writes this key, so it reads as true while absent.
		return preferences.getBoolean("network_required_to_query", true);
	}

	@Override
	public boolean isReinstallHackExecuted() {
		return preferences.getBoolean("reinstall_hack_executed", false);
	}

	@Override
	public boolean isKnoxDisabled() {
		// Like knox_disabled here, the keys read by getSafeMoveRegistrationId,
		// isAuthenticationTokenRequired, isZeroTouch and shouldDisablePersonalProfileClient have
		// no setter in this class; they give their defaults while absent.
		return preferences.getBoolean("knox_disabled", false);
	}

	@Override
	public ActivationState getResetPasswordTokenStatus() {
		return ActivationState.fromCode(preferences.getString("reset_password_token_status",
				ActivationState.INACTIVE.getCode()));
	}

	@Override
	public int getRetryCount() {
		return Integer.parseInt(preferences.getString("retry_count", "0"));
	}

	@Override
	public int getRingStreamVolume() {
		return Integer.parseInt(preferences.getString("ring_stream_volume", "0"));
	}

	@Override
	public boolean isRoamingAllowed() {
		return preferences.getBoolean("roaming_allowed", false);
	}

	@Override
	public byte[] getRegistrationKey() {
		String key = preferences.getString("registration_key", null);
		// Reverses setBytesValue by decoding the stored Base64 text. An absent key gives null
		// rather than an empty array; the other key getters work the same way.
		return key != null ? Base64.decode(key) : null;
	}

	@Override
	public byte[] getRsaPrivateKey() {
		String key = preferences.getString("rsa_private_key", null);
		return key != null ? Base64.decode(key) : null;
	}

	@Override
	public byte[] getRsaPublicKey() {
		String key = preferences.getString("rsa_public_key", null);
		return key != null ? Base64.decode(key) : null;
	}

	@Override
	public boolean isRuntimePermissionsFailed() {
		return preferences.getBoolean("runtime_permissions_failed", false);
	}

	@Override
	public String getSafeMoveRegistrationId() {
		return preferences.getString("safe_move_registration_id", null);
	}

	@Override
	public String getServerGuid() {
		return preferences.getString("server_guid", null);
	}

	/**
	 * Scheme and host of the management server, without a trailing '/'; the gateway and discovery
	 * URLs are built on it.
	 */
	@Override
	public String getServerAddress() {
		return preferences.getString("server_address", "https://gateway.example");
	}

	@Override
	public synchronized boolean isClientConfigured() {
		// The client counts as configured when a server GUID is stored and setup_wizard is not
		// true. applySettings may store the GUID from the message's site identifier, which can
		// make this true.
		return preferences.contains("server_guid") && !preferences.getBoolean("setup_wizard", false);
	}

	@Override
	public void applySettings(SettingsMessage aSettings) {
		// All plain message fields are staged on one editor, and only fields that are non-null in
		// the message are written, so missing fields keep their stored values.
		SettingsEditor editor = edit();

		if (aSettings.getSiteIdentifier() != null) {
			editor.setServerGuid(aSettings.getSiteIdentifier());
		}

		if (aSettings.getInventoryIntervalMins() != null) {
			editor.setInventoryIntervalMinutes(aSettings.getInventoryIntervalMins());
		}

		if (aSettings.getLoggingLevel() != null) {
			editor.setLogSeverity(aSettings.getLoggingLevel());
		}

		if (aSettings.getQueryIntervalMins() != null) {
			editor.setQueryIntervalMinutes(aSettings.getQueryIntervalMins());
		}

		// Roaming is written only when isRoamingAllowed() is true, and the value written is
		// isRoamingAllowedFlag(). When isRoamingAllowed() is false, the stored value is left
		// untouched.
		if (aSettings.isRoamingAllowed()) {
			editor.setRoamingAllowed(aSettings.isRoamingAllowedFlag());
		}

		if (aSettings.getEnrollmentKey() != null) {
			editor.setEnrollmentKey(aSettings.getEnrollmentKey());
		}

		if (aSettings.getRegistrationKey() != null) {
			// The message value goes through Base64.decode before reaching setRegistrationKey, which
			// stores it as text again through Base64.toBase64String.
			editor.setRegistrationKey(Base64.decode(aSettings.getRegistrationKey()));
		}

		if (aSettings.getCompanyName() != null) {
			editor.setCompanyName(aSettings.getCompanyName());
		}

		// WiFi networks are connected before the commit below, and their outcome does not affect
		// what gets stored.
		applyWifiConfigurations(aSettings.getWifiConfigs());

		// Committing only when something differs avoids a disk write and the
		// FileLogger.updateLevel call for a message that repeats stored values.
		if (editor.isChanged()) {
			editor.commit();
		}

		// Both Knox keys must be present; with only one, neither is stored and no activation or
		// notification happens. They go through their own editor, which commits unconditionally,
		// so the keys are on disk before activation or the broadcast.
		if (aSettings.getKnoxLicenseKey() != null
				&& aSettings.getBackwardsCompatibleKnoxLicenseKey() != null) {
			SettingsEditor knoxEnterpriseKeyEditor = edit();
			knoxEnterpriseKeyEditor.setEnterpriseKey(aSettings.getKnoxLicenseKey());
			knoxEnterpriseKeyEditor.setBackwardsCompatibleEnterpriseKey(
					aSettings.getBackwardsCompatibleKnoxLicenseKey());
			knoxEnterpriseKeyEditor.commit();

			ManagementMode mode = DeviceUtils.getManagementType(context);
			// In DEVICE_OWNER or WORK_PROFILE_ON_COD mode, activation is attempted directly, and a
			// ProvisioningException leaves the stored keys in place. Any other mode shows a
			// notification and sends an ordered broadcast that requires no permission of its
			// receivers.
			if (ManagementMode.DEVICE_OWNER.equals(mode) || ManagementMode.WORK_PROFILE_ON_COD.equals(mode)) {
				FileLogger.debug("SettingsManager", "applySettings(), Fully Managed or Fully managed with work profile, " +
						"with active administration - enabling Knox silently");
				try {
					KnoxActivator.activate(context);
				} catch (ProvisioningException e) {
					// activation failure is ignored here
				}
			} else {
				FileLogger.debug("SettingsManager", "applySettings(), showing SAFE notitication and sending broadcast");
				ServiceLocator.getNotificationHandler().showSafeNotification();
				context.sendOrderedBroadcast(new Intent("com.welririo.client.ACTION_SAFE_KEY_RECEIVED"), null);
			}
		}

		// The token is committed before the ordered broadcast goes out, so receivers that call
		// getAfwAuthenticationToken see it.
		if (aSettings.getAfwAuthenticationToken() != null) {
			SettingsEditor editor2 = edit();
			editor2.setAfwAuthenticationToken(aSettings.getAfwAuthenticationToken());
			editor2.commit();

			FileLogger.debug("SettingsManager", "applySettings(), sending ordered broadcast for AFW AuthenticationToken");
			context.sendOrderedBroadcast(new Intent("com.welririo.client.AFW_AUTHENTICATION_KEY_RECEIVED"), null);
		}
	}

	@Override
	public void reloadSettings() {
		FileLogger.debug("SettingsManager", "reloadSettings()");
		// A load is attempted only while the client is unconfigured. new Handler() binds to the
		// calling thread's Looper, so this must be called on a thread that has one; the
		// SettingsLoader then runs on that thread about 100 ms later.
		if (!isClientConfigured()) {
			FileLogger.debug("SettingsManager", "Client not yet configured, trying to load settings");
			new Handler().postDelayed(new SettingsLoader(context), 100);
		} else {
			FileLogger.debug("SettingsManager", "Client already configured, ignoring reload request");
		}
	}

	@Override
	public byte[] getSymmetricKey() {
		String key = preferences.getString("symmetric_key", null);
		return key != null ? Base64.decode(key) : null;
	}

	@Override
	public ClientStatus getSyncStatus() {
		// An absent key is mapped through ClientStatus.fromValue of the default text.
		return ClientStatus.fromValue(Integer.parseInt(preferences.getString("sync_status", "1")));
	}

	@Override
	public boolean hasRingStreamVolume() {
		// Lets callers tell an absent volume from a stored 0, since getRingStreamVolume returns 0
		// in both cases.
		return preferences.contains("ring_stream_volume");
	}

	@Override
	public boolean isLocationTrackingEnabled() {
		// True when any of GPS, NETWORK or PASSIVE reads ENABLED. Evaluation stops at the first
		// enabled provider, so fewer verbose log lines appear in that case.
		return getLocationTrackingState(LocationProvider.GPS) == SwitchState.ENABLED
				|| getLocationTrackingState(LocationProvider.NETWORK) == SwitchState.ENABLED
				|| getLocationTrackingState(LocationProvider.PASSIVE) == SwitchState.ENABLED;
	}

	@Override
	public List getExecutedActions() {
		// Each call returns a fresh deserialization of the stored JSON. An absent key gives the
		// list parsed from "[]".
		return ExecutedSecurityActionSerializerFactory.create().deserialize(preferences.getString("executed_actions", "[]"));
	}

	@Override
	public boolean isAuthenticationTokenRequired() {
		return preferences.getBoolean("authentication_token_required", false);
	}

	@Override
	public boolean isCameraDisabled() {
		// Not a stored key: the camera policy of any active admin, as the platform reports it.
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// When the policy service is unavailable, the result is false.
		return dpm != null && dpm.getCameraDisabled(null);
	}

	@Override
	public boolean isInventorySent() {
		return preferences.getBoolean("inventory_sent", false);
	}

	@Override
	public boolean isManagedProfileProvisioning() {
		return preferences.getBoolean("managed_profile_provisioning", false);
	}

	@Override
	public String getStatusMessage() {
		return preferences.getString("status_message", null);
	}

	@Override
	public boolean isZeroTouch() {
		return preferences.getBoolean("zero_touch", false);
	}

	@Override
	public boolean shouldDisablePersonalProfileClient() {
		return preferences.getBoolean("disable_personal_profile_client", false);
	}

	@Override
	public Set<String> getWifiIds() {
		// Returns the set exactly as getStringSet gives it; setWifiIds compares new sets against
		// this stored value using equals.
		return preferences.getStringSet("wifi_ids", new HashSet<>());
	}
}
