package app.sync;

import android.content.Context;

import app.database.DatabaseFactory;
import app.database.MaintenanceStore;
import app.model.DeviceStatusType;
import app.model.ServiceLocator;
import device.management.DeviceStatus;

/**
 * Constructs the device status store.
 */
public abstract class SyncStoreProvider {

    public static SyncStore create(Context aContext) {
        return new KioskStatusStore(aContext);
    }

    /**
     * Reports the kiosk mode state: kiosk mode is on while a kiosk package is stored in the
     * settings. The last value and whether it was reported are kept in the device status database.
     */
    private static class KioskStatusStore implements SyncStore {
        private final Context context;

        KioskStatusStore(Context aContext) {
            context = aContext;
        }

        @Override
        public DeviceStatus getDeviceStatus() {
            String kioskPackage = ServiceLocator.getAgentSettings().getKioskModePackageName();
            DeviceStatus status = new DeviceStatus();
            MaintenanceStore database = DatabaseFactory.createDeviceStatusDatabase(context);
            try {
                // True for a new or changed value, and for an unchanged one not yet reported
                if (database.valueChangedOrMissing(DeviceStatusType.KIOSK_MODE, kioskPackage)) {
                    status.setKioskMode(kioskPackage != null, kioskPackage);
                }
            } finally {
                database.close();
            }
            return status;
        }

        @Override
        public void markReported() {
            MaintenanceStore database = DatabaseFactory.createDeviceStatusDatabase(context);
            try {
                database.updateStatusesToReportedToServer();
            } finally {
                database.close();
            }
        }
    }
}
