/*
 * Passes the id, notification and foreground service type straight to the given service's
 * startForeground.
 */
package device.power;

import android.app.Notification;

import com.welririo.client.engine.ARMDeviceAdminService;

public abstract class ForegroundNotifier
{
    public static void startForegroundService(final ARMDeviceAdminService armDeviceAdminService, final int n, final Notification notification, final int n2) {
        armDeviceAdminService.startForeground(n, notification, n2);
    }
}
