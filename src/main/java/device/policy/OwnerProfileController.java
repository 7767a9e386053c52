package device.policy;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import app.model.DeviceCommand;
import app.model.DeviceUtils;
import app.model.ManagementMode;
import app.model.ProvisioningException;
import app.model.ServiceLocator;
import logging.FileLogger;

/**
 * Handles unenrollment of a work profile (profile owner). A fully managed device with a work
 * profile is refused, as only a wipe removes its management.
 */
final class OwnerProfileController implements PolicyAction {

    /**
     * Initializes the unenrollment process
     *
     * @throws UnenrollmentException Failed to start the unenrollment process
     */
    @Override
    public void startUnenrollment() throws UnenrollmentException {
        FileLogger.debug("OwnerProfileController", "startUnenrollment()");
        Context context = ServiceLocator.getContext();

        if (ManagementMode.WORK_PROFILE_ON_COD.equals(DeviceUtils.getManagementType(context))) {
            throw new UnenrollmentException(UnenrollmentException.ErrorCode.WORK_PROFILE_ON_COD,
                    "Unable to unenroll Fully Managed device with Work Profile, use Wipe device to remove management");
        }

        // the work profile can only be removed by its owner
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!devicePolicyManager.isProfileOwnerApp(context.getPackageName())) {
            throw new UnenrollmentException(UnenrollmentException.ErrorCode.ADMIN_EXCEPTION_IN_WORK_PROFILE,
                    "Failed to remove Work Profile");
        }

        FileLogger.debug("OwnerProfileController", "startUnenrollment(), removing active deployments");
        ServiceLocator.getPolicyHandler().removeActiveDeployments();
        ServiceLocator.getFileDeploymentApi().removeDeployedFiles();
        ServiceLocator.getCertificateDeployer().removeDeployedCertificates();
    }

    /**
     * Finalizes the unenrollment: clears the settings and removes the work profile.
     */
    @Override
    public void finalizeUnenrollment(DeviceCommand aCommand) {
        FileLogger.debug("OwnerProfileController", "finalizeUnenrollment()");

        FileLogger.debug("OwnerProfileController", "finalizeUnenrollment(), clearing current settings");
        ServiceLocator.getAgentSettings().clearSettings();

        if (aCommand.equals(DeviceCommand.UNENROLL_MAIN_PROFILE)) {
            ServiceLocator.getNotificationHandler().showMainProfileRemovalNotification();
        } else {
            ServiceLocator.getNotificationHandler().showUnenrollmentNotification();
        }

        FileLogger.debug("OwnerProfileController", "finalizeUnenrollment(), removing work profile");
        try {
            // wiping the data of the profile owner removes the work profile
            ServiceLocator.getDevicePolicyCallbacks().resetDevice(0);
        } catch (PolicyException | ProvisioningException e) {
            FileLogger.warnWithThrowable("OwnerProfileController", e, "Failed to remove Work Profile");
        }
    }
}
