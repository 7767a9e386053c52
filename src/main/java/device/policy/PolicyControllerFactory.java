/*
 * Chooses which policy object to build for the running platform level and management mode. The two
 * admin factories test SDK_INT from the highest threshold down, so the first match wins, and they
 * pass each controller the application context and the admin type. The other two factories return
 * a fixed executor or choose between two handlers by management mode.
 */
package device.policy;

import android.content.Context;
import android.os.Build;

import app.model.ManagementMode;
import app.model.DeviceUtils;

public abstract class PolicyControllerFactory {
    /**
     * Device-admin path: SDK 34 and up gives DeviceResetPolicy, 31 gives ComplexityPasswordPolicy,
     * 29 gives PasswordRequirementsQ, 28 gives KioskModeController and 26 gives
     * TokenPasswordController; e.g. SDK 30 matches the 29 branch.
     */
    public static DevicePolicyController2 createDeviceAdminPolicy(Context context) {
        if (Build.VERSION.SDK_INT >= 34) {
            return new DeviceResetPolicy(context.getApplicationContext(), DevicePolicyController.AdminType.DEVICE_ADMIN);
        }

        if (Build.VERSION.SDK_INT >= 31) {
            return new ComplexityPasswordPolicy(context.getApplicationContext(), DevicePolicyController.AdminType.DEVICE_ADMIN);
        }

        if (Build.VERSION.SDK_INT >= 29) {
            return new PasswordRequirementsQ(context.getApplicationContext(), DevicePolicyController.AdminType.DEVICE_ADMIN);
        }

        if (Build.VERSION.SDK_INT >= 28) {
            return new KioskModeController(context.getApplicationContext(), DevicePolicyController.AdminType.DEVICE_ADMIN);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            return new TokenPasswordController(context.getApplicationContext(), DevicePolicyController.AdminType.DEVICE_ADMIN);
        }

        return new DevicePolicyController(context.getApplicationContext(), DevicePolicyController.AdminType.DEVICE_ADMIN);
    }

    /**
     * Same ladder as the device-admin path but with no level-28 branch, so SDK 28 falls to
     * TokenPasswordController with PROFILE_ADMIN.
     */
    public static DevicePolicyCallbacks createProfileAdminPolicy(Context context) {
        if (Build.VERSION.SDK_INT >= 34) {
            return new DeviceResetPolicy(context.getApplicationContext(), DevicePolicyController.AdminType.PROFILE_ADMIN);
        }

        if (Build.VERSION.SDK_INT >= 31) {
            return new ComplexityPasswordPolicy(context.getApplicationContext(), DevicePolicyController.AdminType.PROFILE_ADMIN);
        }

        if (Build.VERSION.SDK_INT >= 29) {
            return new PasswordRequirementsQ(context.getApplicationContext(), DevicePolicyController.AdminType.PROFILE_ADMIN);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            return new TokenPasswordController(context.getApplicationContext(), DevicePolicyController.AdminType.PROFILE_ADMIN);
        }

        return new DevicePolicyController(context.getApplicationContext(), DevicePolicyController.AdminType.PROFILE_ADMIN);
    }

    public static PolicyEventSink createAppLauncherPolicy(Context context) {
        return new SecurityActionExecutor(context);
    }

    public static PolicyAction createProfileOwnerPolicy(Context context) {
        // The management mode is read up to twice; PROFILE_OWNER or WORK_PROFILE_ON_COD gives
        // OwnerProfileController, and any other mode gives UnenrollmentHandler.
        if (ManagementMode.PROFILE_OWNER.equals(DeviceUtils.getManagementType(context)) || ManagementMode.WORK_PROFILE_ON_COD.equals(DeviceUtils.getManagementType(context))) {
            return new OwnerProfileController();
        } else {
            return new UnenrollmentHandler();
        }
    }
}
