/*
 * Runs the two stages of unenrollment. startUnenrollment refuses a device-owner device, then
 * removes stored WiFi networks, settings files, Exchange and email accounts, and finally active
 * deployments, deployed files and certificates. Failures in the WiFi and settings steps, and
 * service errors in the two account steps, stop it with an UnenrollmentException carrying a
 * specific ErrorCode. finalizeUnenrollment clears the agent settings, marks an unmanaged
 * zero-touch device invalid, disables the device administrator and shows a notification.
 */
package device.policy;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.model.DeviceCommand;
import app.model.ManagementMode;
import app.model.ProvisioningException;
import app.model.ServiceLocator;
import app.model.DeviceUtils;
import logging.FileLogger;
import safe.application.KnoxActivator;
import safe.application.ServiceException;
import settings.AgentSettings;
import settings.SettingsException;
import wifi.WifiException;

/**
 * Handles device unenrollment.
 */

final class UnenrollmentHandler implements PolicyAction {

    @Override
    public void finalizeUnenrollment(DeviceCommand aCommand) {
        FileLogger.debug("UnenrollmentHandler", "finalizeUnenrollment()");

        AgentSettings settings = ServiceLocator.getAgentSettings();

        // Evaluated before clearSettings(), so it uses the settings as they were. For example,
        // NORMAL mode with isZeroTouch true zeroes the device id and enrollment time and sets the
        // invalid-client flag, while any managed mode skips that step.
        boolean zeroTouchDevice = (DeviceUtils.getManagementType(ServiceLocator.getContext()) == ManagementMode.NORMAL & settings.isZeroTouch());

        FileLogger.debug("UnenrollmentHandler", "finalizeUnenrollment(), clearing current settings");
        settings.clearSettings();

        if(zeroTouchDevice) {
            FileLogger.debug("UnenrollmentHandler", "finalizeUnenrollment(), marking invalid state to block re-enrolling device admin");
            settings.edit()
                    .setDeviceId(0L)
                    .setEnrollmentTime(0L)
                    .setInvalidClientState(true)
                    .commit();
        }

        FileLogger.debug("UnenrollmentHandler", "finalizeUnenrollment(), disabling administration");
        // The administrator is disabled only after the settings are cleared. The notification then
        // depends on the command: UNENROLL_MAIN_PROFILE gets the main-profile removal notice, and
        // any other command gets the general one.
        ServiceLocator.getDevicePolicyController().disableAdministrator();

        FileLogger.debug("UnenrollmentHandler", "finalizeUnenrollment(), showing unenrollment notification");

        if(aCommand.equals(DeviceCommand.UNENROLL_MAIN_PROFILE)) {
            ServiceLocator.getNotificationHandler().showMainProfileRemovalNotification();
        } else {
            ServiceLocator.getNotificationHandler().showUnenrollmentNotification();
        }
    }

    /**
     * Initializes the unenrollment process
     *
     * @throws UnenrollmentException Failed to start the unenrollment process
     */
    @Override
    public void startUnenrollment() throws UnenrollmentException {

        FileLogger.debug("UnenrollmentHandler", "startUnenrollment()");

        // doesn't make sense to have unenrollment present for complete management
        if (ManagementMode.DEVICE_OWNER.equals
                (DeviceUtils.getManagementType(ServiceLocator.getContext()))) {
            // Only DEVICE_OWNER is refused here; PROFILE_OWNER and WORK_PROFILE_ON_COD continue to
            // the removal steps.
            throw new UnenrollmentException(UnenrollmentException.ErrorCode.DEVICE_OWNER,
                    "Unable to unenroll Fully Managed device, use Wipe device to remove management");
        }

        try {
        // need to remove any contributed Wifi configurations that we may have

            FileLogger.debug("UnenrollmentHandler", "startUnenrollment(), removing (old) WiFi configurations");
            AgentSettings tempSettings = ServiceLocator.getAgentSettings();
            // The stored ids are cleared only after removeNetworks returns. If removal throws, the
            // ids remain and unenrollment stops with WIFI_NETWORK_REMOVAL_FAILED, code 100.
            ServiceLocator.getNetworkHandler().removeNetworks(tempSettings.getWifiIds());

            tempSettings.edit()
                    .setWifiIds(null)
                    .commit();
        } catch(WifiException wifiExc) {
            FileLogger.warnThrowable("UnenrollmentHandler", wifiExc);
            throw new UnenrollmentException(UnenrollmentException.ErrorCode.WIFI_NETWORK_REMOVAL_FAILED,
                    wifiExc.getMessage());
        }

        try {
// need to remove the settings files from the local storage
            if(ContextCompat.checkSelfPermission(ServiceLocator.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                FileLogger.debug("UnenrollmentHandler", "startUnenrollment(), removing settings files");
                ServiceLocator.getTokenSettingsStore().removeSettingsFiles();
            }
        }
        catch(SettingsException settingsExc) {
            FileLogger.warnThrowable("UnenrollmentHandler", settingsExc);
            throw new UnenrollmentException(UnenrollmentException.ErrorCode.SETTINGS_REMOVAL_FAILED,
                    settingsExc.getMessage());
        }

        try {
            FileLogger.debug("UnenrollmentHandler", "startUnenrollment(), removing (old) Exchange accounts");
            // Only a ServiceException stops unenrollment here, with code 102. A
            // ProvisioningException is ignored and any other Throwable is only logged, so the
            // later steps still run.
            KnoxActivator.getExchangeAccountManager().deleteAllAccounts();
        }
        catch(ServiceException kotlinExc) {
            FileLogger.warnThrowable("UnenrollmentHandler", kotlinExc);
            throw new UnenrollmentException(UnenrollmentException.ErrorCode.EXCHANGE_ACCOUNT_REMOVAL_FAILED,
                    kotlinExc.getMessage());
        } catch(ProvisioningException exc) {
            // ignored
        } catch(Throwable unknownExc) {
            FileLogger.warnWithThrowable("UnenrollmentHandler", unknownExc, "Unknown error during Exchange " +
                    "account removal");
        }

        try {
            FileLogger.debug("UnenrollmentHandler", "startUnenrollment(), removing (old) Email accounts");
            // Handled like the Exchange step: a ServiceException stops with code 103, and other
            // failures let unenrollment continue.
            KnoxActivator.getEmailAccountManager().deleteAllAccounts();
        }
        catch(ServiceException kotlinExc) {
            FileLogger.warnThrowable("UnenrollmentHandler", kotlinExc);
            throw new UnenrollmentException(UnenrollmentException.ErrorCode.EMAIL_ACCOUNT_REMOVAL_FAILED,
                    kotlinExc.getMessage());
        } catch(ProvisioningException exc) {
            // ignored
        } catch(Throwable unknownExc) {
            FileLogger.warnWithThrowable("UnenrollmentHandler", unknownExc, "Unknown error during email " +
                    "account removal");
        }


// remove any application installations

        FileLogger.debug("UnenrollmentHandler", "startUnenrollment(), removing active deployments");

// we want to remove the application deployments, too
        ServiceLocator.getPolicyHandler().removeActiveDeployments();
        // These final removals have no catch here. Anything they throw can only be unchecked, and
        // it propagates out of startUnenrollment rather than as an UnenrollmentException.
        ServiceLocator.getFileDeploymentApi().removeDeployedFiles();

        ServiceLocator.getCertificateDeployer().removeDeployedCertificates();
    }
}
