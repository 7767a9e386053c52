/*
 * Builds the platform intents that start managed-profile provisioning and checks whether this app
 * already holds an owner role. The extras variant copies the client's identifiers and keys from
 * AgentSettings into the admin extras bundle, which the platform passes on to the new profile.
 * PostProvisioner reads them there under the same names.
 */
package provisioning;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Base64;

import com.welririo.client.admin.AdminReceiver;

import java.util.List;

import settings.AgentSettings;

import app.model.ServiceLocator;

import logging.FileLogger;

public abstract class ProvisioningUtil {
    public static Intent createProvisioningIntent(Context context) {
        Intent intent = new Intent("android.app.action.PROVISION_MANAGED_PROFILE");
        intent.putExtra("android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME", AdminReceiver.getComponentName(context));
        return intent;
    }

    public static Intent createProvisioningIntentWithExtras(Context context, long deploymentId) {
        Intent intent = createProvisioningIntent(context);
        AgentSettings settings = ServiceLocator.getAgentSettings();
        PersistableBundle adminExtras = new PersistableBundle();
        adminExtras.putString("client_guid", settings.getClientGuid());
        adminExtras.putString("site_identifier", settings.getServerGuid());
        // Flag 0 is DEFAULT, line-wrapped Base64, which PostProvisioner.decodeBase64 decodes with
        // the same flag.
        adminExtras.putString("registration_key", Base64.encodeToString(settings.getRegistrationKey(), 0));
        adminExtras.putString("rsa_private_key", Base64.encodeToString(settings.getRsaPrivateKey(), 0));
        adminExtras.putString("rsa_public_key", Base64.encodeToString(settings.getRsaPublicKey(), 0));
        adminExtras.putString("symmetric_key", Base64.encodeToString(settings.getSymmetricKey(), 0));
        adminExtras.putString("company_name", settings.getCompanyName());
        // Always true here, so PostProvisioner records both consents in the new profile.
        adminExtras.putBoolean("provisioning_auto_accept_policies", true);
        adminExtras.putLong("deployment_id", deploymentId);
        intent.putExtra("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", adminExtras);
        return intent;
    }

    /**
     * Returns true if any active admin belongs to this package and that package is device owner or
     * profile owner; device owner counts too.
     */
    private static boolean hasActiveWorkProfileAdmin(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService("device_policy");
        List<ComponentName> admins = devicePolicyManager.getActiveAdmins();
        // getActiveAdmins returns null when no admin is active, which means provisioning is
        // required.
        if (admins == null) {
            return false;
        }
        for (ComponentName admin : admins) {
            String pkg = admin.getPackageName();
            boolean isSamePackage = pkg.equals(context.getPackageName());
            boolean isProfileOrDeviceOwner = devicePolicyManager.isDeviceOwnerApp(pkg) || devicePolicyManager.isProfileOwnerApp(pkg);
            if (isSamePackage && isProfileOrDeviceOwner) {
                return true;
            }
        }
        return false;
    }

    public static boolean requireWorkProfileProvisioning(Context context) {
        // True when no active admin of this package holds a device or profile owner role.
        boolean workProfileProvisioningRequired = !hasActiveWorkProfileAdmin(context);
        FileLogger.debug("ProvisioningUtil", "requireWorkProfileProvisioning(): " + workProfileProvisioningRequired);
        return workProfileProvisioningRequired;
    }
}
