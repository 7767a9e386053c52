/*
 * Contract for raising user-facing notifications that each open a screen when tapped;
 * NotificationHandlerFactory.createHandler returns its NotificationHandlerImpl implementation.
 */
package app.notification;

import app.model.InstallSource;
import app.model.PasswordTarget;

public interface NotificationHandler {
	void showPasswordResetTokenNotification();
	void showFilePermissionNotification();
	void showUnenrollmentNotification();
	void showPlayAlarmSoundNotification();
	void showProvisionManagedProfileNotification(Long id);
	/**
	 * The second argument is the app identifier; its hashCode becomes the notification id in the
	 * implementation.
	 */
	void showApplicationUninstallNotification(String uninstallationApplication, String uninstallationApplicationIdentifier);
	void showMainProfileRemovalNotification();
	void showLocationTrackingNotification();
	void showStorageEncryptionNotification(String id);
	void showPasswordChangeNotification(PasswordTarget target);
	void showCustomNotification(long id, String aMessage);
    void showApplicationInstallNotification(String aTitle, String aMessage, String aIdentifier, InstallSource aInstallationMethod);
	void showProvisionManagedAccountNotification(Long id);
	void showOverlayPermissionNotification();

	void showSafeNotification();
}
