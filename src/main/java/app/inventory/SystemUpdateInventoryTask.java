/*
 * Reports whether the device policy manager has a pending system update, on Android O and later
 * and only for managed devices. No pending update is recorded as up to date with an unknown patch
 * level and time 0. A pending update is recorded with its received time in seconds and its
 * security patch state mapped through SecurityPatchLevel.fromValue.
 */
package app.inventory;

import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdateInfo;
import android.content.Context;
import android.os.Build;

import com.welririo.client.admin.AdminReceiver;

import app.model.ManagementMode;
import app.model.SecurityPatchLevel;
import app.model.SystemUpdateStatus;
import app.model.DeviceUtils;
import device.management.Inventory;
import logging.FileLogger;

final class SystemUpdateInventoryTask implements InventoryTask {

    private final Context context;

    private static final String TAG = "SystemUpdateInventoryTask";

    SystemUpdateInventoryTask(Context context) {
        this.context = context;
    }

    @Override
    public void collect(Inventory inventory) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Notification of system update not supported.
            return;
        }

        if (ManagementMode.NORMAL.equals(DeviceUtils.getManagementType(context))) {
            // Device is not managed.
            return;
        }

        FileLogger.debug(TAG, "Starting system update inventory collection...");

        try {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // The query is made for the admin component returned by
            // AdminReceiver.getComponentName.
            SystemUpdateInfo systemUpdateInfo = dpm.getPendingSystemUpdate(AdminReceiver.getComponentName(context));
            if (systemUpdateInfo == null) {
                FileLogger.debug(TAG, "No system updates pending");
                inventory.setSystemUpdate(SystemUpdateStatus.UP_TO_DATE, SecurityPatchLevel.UNKNOWN, 0L);
            } else {
                FileLogger.debug(TAG, "System update is pending");
                // The received time is in milliseconds; integer division by 1000 truncates, so
                // 12,345,678 ms becomes 12,345 s.
                long availableDateSeconds = systemUpdateInfo.getReceivedTime() / 1000L;
                FileLogger.verboseFormat(TAG, "Security patch state: %d", systemUpdateInfo.getSecurityPatchState());
                SecurityPatchLevel securityPatchLevel = SecurityPatchLevel.fromValue(systemUpdateInfo.getSecurityPatchState());
                FileLogger.verboseFormat(TAG, "System update available. Available date: %d", availableDateSeconds);
                inventory.setSystemUpdate(SystemUpdateStatus.UPDATE_AVAILABLE, securityPatchLevel, availableDateSeconds);
            }
        } catch (Exception e) {
            // Any exception only logs a warning and leaves the system update fields unset.
            FileLogger.warn(TAG, "Could not get system update status");
        }

        FileLogger.debug(TAG, "...finished system update inventory collection");
    }
}
