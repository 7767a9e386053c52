/*
 * Maps a message node to a PolicyData subclass in two steps. DeploymentType picks deployment or
 * undeployment, and for deployments PolicyType picks the concrete class. Nothing is validated
 * here; that is left to verify on the returned object. create can return null, while an unknown
 * policy type still yields a NoopPolicy object.
 */
package app.policy;

import app.message.MessageNode;
import app.model.DeploymentType;
import app.model.PolicyType;
import logging.FileLogger;

public abstract class PolicyDataFactory {
    public static PolicyData create(MessageNode data) {
        PolicyData policyData = null;
        DeploymentType deploymentType = DeploymentType.fromCode(data.getSubValue("DeploymentType"));
        switch (deploymentType) {
            case DEPLOYMENT:
                policyData = createPolicyData(data);
                break;
            case UNDEPLOYMENT:
                // Undeployment ignores PolicyType: every undeployment becomes an
                // UndeploymentPolicy, which checks only the common fields.
                policyData = new UndeploymentPolicy(data);
                break;
            // Any other deployment type, UNKNOWN included, is logged and gives null, so callers
            // must check the result.
            default:
                FileLogger.warn("PolicyDataFactory", "Unrecognized policy deployment type: " + deploymentType);
                break;
        }

        return policyData;
    }

    private static PolicyData createPolicyData(MessageNode data) {
        // Each case passes the same node to its constructor, so the new object reads that node
        // rather than a copy.
        PolicyData policyData;
        PolicyType type = PolicyType.fromCode(data.getSubValue("PolicyType"));
        switch (type) {
            // Device and profile password policies share one class, so both are read with the same
            // element names.
            case PASSWORD_POLICY:
            case PROFILE_PASSWORD_POLICY:
                policyData = new PasswordPolicy(data);
                break;
            case WPA_ACCESS_POINT_POLICY:
                policyData = new WifiPolicy2(data);
                break;
            case LOCATION_TRACKING_POLICY:
                policyData = new LocationTrackingPolicy(data);
                break;
            case WEB_SHORTCUT_POLICY:
                policyData = new BookmarkPolicy(data);
                break;
            case STORAGE_ENCRYPTION:
                policyData = new StorageEncryptionPolicy(data);
                break;
            case KIOSK_MODE_SAFE_POLICY:
                policyData = new KioskModeSafePolicy(data);
                break;
            case EXCHANGE_ACCOUNT_SAFE_POLICY:
                policyData = new ExchangeAccountPolicy(data);
                break;
            case EMAIL_ACCOUNT_SAFE_POLICY:
                policyData = new EmailAccountPolicy(data);
                break;
            case APPLICATION_BLACKLIST_POLICY:
                policyData = new ApplicationBlacklistPolicy(data);
                break;
            case APPLICATION_WHITELIST_POLICY:
                policyData = new ApplicationWhitelistPolicy(data);
                break;
            case RESTRICTIONS_POLICY:
                policyData = new RestrictionsPolicy(data);
                break;
            case AFW_RESTRICTIONS_POLICY:
                policyData = new AfwRestrictionsPolicy(data);
                break;
            case CONTACTS_POLICY:
                policyData = new ContactsPolicy(data);
                break;
            case ALWAYS_ON_VPN_POLICY:
                policyData = new AlwaysOnVpnPolicy(data);
                break;
            case KIOSK_MODE_POLICY:
                policyData = new KioskModePolicy(data);
                break;
            case WALLPAPER:
                policyData = new WallpaperPolicy(data);
                break;
            case SYSTEM_UPDATE_POLICY:
                policyData = new SystemUpdatePolicy2(data);
                break;
            case LAUNCHER_MODE_POLICY:
                policyData = new LauncherModePolicy(data);
                break;
            // Unlisted types fall back to a NoopPolicy instead of null, so an unsupported policy
            // still gets an object. The raw PolicyType text is logged rather than the converted
            // enum.
            default:
                FileLogger.warn("PolicyDataFactory", String.format("Unrecognized policy, policy type: %s", data.getSubValue("PolicyType")));
                policyData = new NoopPolicy(data);
                break;
        }

        return policyData;
    }
}
