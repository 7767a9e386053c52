package app.notification;

import app.model.InstallSource;
import app.model.PasswordTarget;

/**
 * Each method builds one user-facing notification and posts it through a NotificationSender.
 * Tapping it opens the matching confirmation or dialog activity.
 */
public interface NotificationHandler {
	void showPasswordResetTokenNotification2();
	void showFilePermissionNotification2();
	void showUnenrollmentNotification2();
	void showPlayAlarmSoundNotification2();
	void showProvisionManagedProfileNotification2(Long id);
	void showApplicationUninstallNotification2(String uninstallationApplication, String uninstallationApplicationIdentifier);
	void showMainProfileRemovalNotification2();
	void showLocationTrackingNotification2();
	void showStorageEncryptionNotification2(String id);
	void showPasswordChangeNotification2(PasswordTarget target);
	void showCustomNotification2(long id, String aMessage);
    void showApplicationInstallNotification2(String aTitle, String aMessage, String aIdentifier, InstallSource aInstallationMethod);
	void showProvisionManagedAccountNotification2(Long id);
	void showOverlayPermissionNotification();

	void showSafeNotification();
}
