/*
 * Finishes device setup after the platform's managed provisioning completes, and picks the
 * activity to open next. performPostProvisioningSteps works only while AgentSettings'
 * provisioningHandled flag is unset. It classifies the app as device owner, profile owner or fully
 * managed with work profile, and applies consent, profile name, restrictions and permissions. It
 * then consumes the admin extras bundle. For a work profile, the extras carry the keys and
 * identifiers written by ProvisioningUtil.createProvisioningIntentWithExtras. Otherwise every
 * extra becomes a settings message, with optional WiFi entries.
 */
package provisioning;

import wifi.WifiException;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Base64;

import com.dcmglobal.client.testing.R;
import com.welririo.client.admin.AdminReceiver;
import com.welririo.client.application.ARMApplication;
import com.welririo.client.ui.AuthenticationActivity;
import com.welririo.client.ui.ManagedAccountActivity;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.message.SettingsMessage;

import settings.AgentSettings;

import app.model.DeviceUtils;
import app.model.ServiceLocator;

import logging.FileLogger;

public class PostProvisioner {
    private final Context context;
    private final DevicePolicyManager devicePolicyManager;

    public PostProvisioner(Context context) {
        this.context = context;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService("device_policy");
    }

    /**
     * A missing extra maps to a null key rather than failing; flag 0 accepts the line-wrapped
     * Base64 that ProvisioningUtil produces.
     */
    private static byte[] decodeBase64(String base64) {
        return base64 != null ? Base64.decode(base64, 0) : null;
    }

    /**
     * Adds a WiFi/Configuration child only when an SSID is given; password and hidden flag are
     * optional. ForgetSSID is removed at once through the network handler, independent of the
     * configuration, and a failure there is only logged.
     */
    private void applyWifiSettings(PersistableBundle extras, MessageNode rootNode) {
        String wifiSsid = extras.getString("WiFiSSID");
        String wifiPassword = extras.getString("WiFiPassword");
        // Only the string "true", in any case, marks the network hidden; a missing or other value
        // means visible.
        boolean hidden = "true".equalsIgnoreCase(extras.getString("WiFiHidden"));
        String forgetSsid = extras.getString("ForgetSSID");
        if (!TextUtils.isEmpty(wifiSsid)) {
            MessageNode configuration = rootNode.addChild("WiFi/Configuration");
            configuration.addNode("SSID", wifiSsid);
            if (!TextUtils.isEmpty(wifiPassword)) {
                configuration.addNode("Password", wifiPassword);
            }
            if (hidden) {
                configuration.addChildWithValue("Hidden", Boolean.TRUE);
            }
        }
        if (!TextUtils.isEmpty(forgetSsid)) {
            try {
                ServiceLocator.getNetworkHandler().removeNetwork(forgetSsid);
            } catch (WifiException e) {
                FileLogger.warnWithThrowable("PostProvisioningUtil", e, "Failed to remove WiFi configuration with SSID \"" + forgetSsid + "\"");
            }
        }
    }

    public Intent createLaunchIntent() {
        String packageName = this.context.getPackageName();
        boolean isWorkProfile = this.devicePolicyManager.isProfileOwnerApp(packageName) || DeviceUtils.isOrgOwnedWithManagedProfile(this.context);
        boolean managedAccountEnabled = ServiceLocator.getAgentSettings().isManagedProfileProvisioning();
        if (isWorkProfile) {
            FileLogger.debug("PostProvisioningUtil", "Work Profile or Fully Managed with Work Profile, launching " + (managedAccountEnabled ? "ManagedAccountActivity" : "AuthenticationActivity"));
        } else {
            FileLogger.debug("PostProvisioningUtil", "Fully Managed, launching AuthenticationActivity");
        }
        // ManagedAccountActivity is chosen only when the app is profile owner or org-owned with a
        // managed profile, and managed-profile provisioning is enabled. Every other case,
        // including plain fully managed, opens AuthenticationActivity.
        Intent intent = new Intent(this.context, (isWorkProfile && managedAccountEnabled) ? ManagedAccountActivity.class : AuthenticationActivity.class);
        // Required to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns true only when the steps ran now; false when they were already handled or when the
     * app holds no owner role.
     */
    public boolean performPostProvisioningSteps(Intent intent) {
        FileLogger.debug("PostProvisioningUtil", "performPostProvisioningSteps()");
        AgentSettings settings = ServiceLocator.getAgentSettings();
        if (settings.isProvisioningHandled()) {
            return false;
        }
        String packageName = this.context.getPackageName();
        boolean isFullyManaged = this.devicePolicyManager.isDeviceOwnerApp(packageName);
        boolean isFullyManagedWithWorkProfile = DeviceUtils.isOrgOwnedWithManagedProfile(this.context);
        // A profile owner counts as a plain work profile only when it is not also fully managed
        // with work profile, so those two flags never both hold.
        boolean isWorkProfile = !isFullyManagedWithWorkProfile && this.devicePolicyManager.isProfileOwnerApp(packageName);
        FileLogger.debug("PostProvisioningUtil", "Is Fully Managed: " + isFullyManaged);
        FileLogger.debug("PostProvisioningUtil", "Is Work Profile: " + isWorkProfile);
        FileLogger.debug("PostProvisioningUtil", "Is Fully Managed with Work Profile: " + isFullyManagedWithWorkProfile);
        if (!isWorkProfile && !isFullyManaged && !isFullyManagedWithWorkProfile) {
            FileLogger.warn("PostProvisioningUtil", "Not Work Profile or Fully Managed or Fully Managed with Work Profile");
            return false;
        }
        // Consent is accepted here only when fully managed. In a plain work profile it comes from
        // the provisioning_auto_accept_policies extra below, which defaults to false.
        if (isFullyManaged || isFullyManagedWithWorkProfile) {
            FileLogger.debug("PostProvisioningUtil", "Auto-consenting to Privacy Policy & Data collection.");
            ServiceLocator.getAgentSettings().edit().setPrivacyPolicyConsented(true).setDataCollectionConsented(true).commit();
        }
        ComponentName adminComponent = AdminReceiver.getComponentName(this.context);
        this.devicePolicyManager.setProfileName(adminComponent, this.context.getString(R.string.afw_profile_name));
        // Enabling the profile applies only where a work profile exists.
        if (isWorkProfile || isFullyManagedWithWorkProfile) {
            this.devicePolicyManager.setProfileEnabled(adminComponent);
        }
        ARMApplication.getApplication().setInitialDeviceOwnerRestrictions(adminComponent);
        DeviceUtils.setRuntimePermissionsForSelf(this.context);
        this.context.sendBroadcast(new Intent("com.welririo.client.EXTERNAL_STORAGE_PERMISSIONS_GRANTED_ACTION"));
        // The extras bundle may be absent; the steps still count as handled and only the
        // extras-dependent settings are skipped.
        PersistableBundle extras = (PersistableBundle) intent.getParcelableExtra("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE");
        if (extras == null) {
            FileLogger.warn("PostProvisioningUtil", "performPostProvisioningSteps(), extrasBundle is null");
        } else {
            // Only the length of each extra is logged, not its value
            StringBuilder builder = new StringBuilder("performPostProvisioningSteps(), intent extras:");
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                builder.append("\n");
                builder.append(key);
                builder.append(": ");
                // For example, a 36-character client_guid is logged as "client_guid: 36
                // characters".
                builder.append(value == null ? "null" : value.toString().length() + " characters");
            }
            FileLogger.debug("PostProvisioningUtil", builder.toString());
            if (isWorkProfile) {
                FileLogger.debug("PostProvisioningUtil", "DEBUG MODE: " + extras.getString("debug_mode"));
                AgentSettings.SettingsEditor editor = ServiceLocator.getAgentSettings().edit();
                boolean autoAcceptPolicies = extras.getBoolean("provisioning_auto_accept_policies", false);
                // -1 marks a missing deployment_id.
                Long deploymentId = extras.getLong("deployment_id", -1L);
                // Reads the same keys that createProvisioningIntentWithExtras writes, decoding the
                // Base64 key strings back to bytes. A missing client_guid, site_identifier or
                // company_name is stored as null.
                editor.setRegistrationKey(decodeBase64(extras.getString("registration_key")))
                        .setSymmetricKey(decodeBase64(extras.getString("symmetric_key")))
                        .setRsaPrivateKey(decodeBase64(extras.getString("rsa_private_key")))
                        .setRsaPublicKey(decodeBase64(extras.getString("rsa_public_key")))
                        .setClientGuid(extras.getString("client_guid", null))
                        .setServerGuid(extras.getString("site_identifier", null))
                        .setCompanyName(extras.getString("company_name", null))
                        .setDataCollectionConsented(autoAcceptPolicies)
                        .setPrivacyPolicyConsented(autoAcceptPolicies)
                        .setAfwDeploymentId(deploymentId)
                        .commit();
            } else {
                // Every extra, whatever its key, becomes a child of a Settings node holding its
                // raw value.
                MessageNode settingsNode = new MessageNode(null, "Settings");
                for (String key : extras.keySet()) {
                    settingsNode.addChildWithValue(key, extras.get(key));
                }
                SettingsMessage settingsMessage = new SettingsMessage(settingsNode);
                // Runs after the SettingsMessage wraps settingsNode and adds the
                // WiFi/Configuration child to that same node.
                applyWifiSettings(extras, settingsNode);
                // A MissingItemException from validation is only logged, so the provisioning flag
                // below is still set.
                try {
                    settingsMessage.execute();
                    ServiceLocator.getAgentSettings().applySettings(settingsMessage);
                } catch (MissingItemException e) {
                    FileLogger.warnWithThrowable("PostProvisioningUtil", e, "Failed to validate setting extras");
                }
            }
        }
        // Set on every path that passes the owner check, even with no extras or with failed
        // settings, so the steps are not repeated.
        settings.edit().setProvisioningHandled(true).commit();
        return true;
    }
}
