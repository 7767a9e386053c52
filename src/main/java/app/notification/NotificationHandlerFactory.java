/*
 * Wires a NotificationHandlerImpl to an ArmNotificationManager; every call returns new instances
 * and nothing is cached.
 */
package app.notification;

import android.content.Context;

public abstract class NotificationHandlerFactory {
	public static NotificationHandler createHandler(Context aContext) {
		return new NotificationHandlerImpl(aContext, createSender(aContext));
	}

	public static NotificationSender createSender(Context context) {
		return new ArmNotificationManager(context);
	}
}
