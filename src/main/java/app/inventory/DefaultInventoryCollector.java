/*
 * Builds one device inventory snapshot by running a fixed list of inventory tasks against a shared
 * Inventory object. collect first checks that the agent has a client GUID; without one it logs and
 * returns null. Otherwise it stamps the last-collection time in the agent settings and sets the
 * inventory version. It then hands the object to each task in the listed order through runTasks,
 * and finally stamps the report time in seconds.
 */
package app.inventory;

import android.content.Context;

import java.util.Date;

import app.model.ServiceLocator;
import app.model.DeviceUtils;
import device.management.Inventory;
import logging.FileLogger;
import settings.AgentSettings;

class DefaultInventoryCollector implements InventoryCollector {

    private final Context context;

    public DefaultInventoryCollector(Context context) {
        // Most tasks receive this context, so a null one is rejected here instead of failing later
        // inside a task.
        if (context == null)
            throw new IllegalArgumentException("Context is null!");
        this.context = context;
    }

    private void runTasks(Inventory inventory, InventoryTask... tasks) {
        FileLogger.info("InventoryCollector", "Inventory collection started");

        // On an emulator no task runs, so the returned inventory carries only the version and the
        // report time.
        if (!DeviceUtils.isEmulator()) {
            for (InventoryTask task : tasks) {
                task.collect(inventory);
            }
        }

        FileLogger.info("InventoryCollector", "Inventory collection finished");
    }

    /** {@inheritDoc} */
    @Override
    public Inventory collect() {
        Inventory inventory = null;
        AgentSettings settings = ServiceLocator.getAgentSettings();
        if (settings.getClientGuid() != null) {
            inventory = new Inventory();
            //update lastInventoryTime here.
            settings.edit().setLastInventoryCollection(System.currentTimeMillis()).commit();
            inventory.setVersion(3);

            // Tasks run one after another on the calling thread. An unchecked exception from any
            // task ends collect before the remaining tasks and the report time, although the
            // last-collection timestamp above is already committed.
            runTasks(
                inventory,
                new AccessPointInventoryTask(),
                new BatteryInventoryTask(this.context),
                new CameraInventoryTask(this.context),
                new DeviceFeaturesInventoryTask(this.context),
                new HardwareInventoryTask(this.context),
                new MobileNetworkInventoryTask(this.context),
                new OperatingSystemInventoryTask(),
                new SecurityInventoryTask(),
                new SensorInventoryTask(this.context),
                new SoftwareInventoryTask(this.context),
                new StorageInventoryTask(),
                new ExchangeAccountInventoryTask(),
                new ServiceStateInventoryTask(this.context),
                new ApplicationRestrictionInventoryTask(),
                new RestrictionsInventoryTask(this.context),
                new FileDeploymentInventoryTask(this.context),
                new MobileDataUsageTask(this.context),
                new CertificateInventoryTask(),
                new SystemUpdateInventoryTask(this.context),
                new SimInventoryTask(this.context));
            //set collection report time.
            inventory.setTime(new Date().getTime() / 1000);
        } else {
            FileLogger.info("InventoryCollector", "Skipping inventory collection, client is not yet registered");
        }
        return inventory;
    }
}
