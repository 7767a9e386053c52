package app.notification;

import android.app.Notification;
import android.content.Intent;

/**
 * Low-level posting interface. Channel arguments must be IDs created by initNotificationChannels.
 */
public interface NotificationSender {
	/**
	 * Cancel notification.
	 */
	void cancelNotification(int aNotificationId);

	/**
	 * creates a foreground notification.
	 */
	Notification createForegroundNotification();

	/**
	 * Init notification channels
	 */
	void initNotificationChannels();
	
	Notification createDefaultForegroundNotification();

	void showNotification(int aNotificationId, String aNotificationText, Intent aActivity, boolean aAutoCancel, String aChannel);
}
