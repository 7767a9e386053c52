/*
 * Collects and sends the device inventory when the client is configured and either no collection
 * has been recorded, the configured interval has passed, or sending was forced. Every run first
 * sets the sync status to PROCESSING_INVENTORY, even when nothing ends up being sent. The force
 * flag lives on the shared instance, and getInstance overwrites it on each call.
 */
package app.deployment;

import app.model.ClientStatus;
import app.model.DeviceUtils;
import app.model.ServiceLocator;
import app.model.TaskPriority;
import device.management.Inventory;
import logging.FileLogger;
import settings.AgentSettings;

public class InventoryTask extends BaseTask {
   private static InventoryTask instance;
   /**
    * Holds whatever value was passed to the most recent getInstance call, and applies to every run
    * until the next call.
    */
   private boolean forceInventorySending;

   private InventoryTask() {
      super(TaskPriority.DEFAULT);
   }

   public static InventoryTask getInstance(boolean forceInventorySending) {
      if (instance == null) {
         instance = new InventoryTask();
      }

      instance.forceInventorySending = forceInventorySending;
      return instance;
   }

   @Override
   protected void doExecute() {
      AgentSettings settings = ServiceLocator.getAgentSettings();
      settings.edit().setSyncStatus(ClientStatus.PROCESSING_INVENTORY).commit();
      boolean isFirstCollection;
      // A stored last collection time of 0 is treated as no collection having happened yet.
      if (settings.getLastInventoryCollection() == 0L) {
         isFirstCollection = true;
      } else {
         isFirstCollection = false;
      }

      // On a first collection this difference is the whole current epoch time in milliseconds, but
      // isFirstCollection already decides the case, so its value does not matter then.
      long timeSinceLastCollection = System.currentTimeMillis() - settings.getLastInventoryCollection();
      FileLogger.debug("InventoryTask", "doExecute(), isFirstCollection=" + isFirstCollection + ", timeSinceLastCollection=" + timeSinceLastCollection + ", inventoryInterval=" + settings.getInventoryIntervalMinutes() + ", forceInventorySending=" + this.forceInventorySending);
      // The inventory interval is in minutes
      if (settings.isClientConfigured() && (isFirstCollection || timeSinceLastCollection > (long)settings.getInventoryIntervalMinutes() * 60000L || this.forceInventorySending)) {
         Inventory message = ServiceLocator.getInventoryCollector().collect();
         // A null inventory from the collector sends nothing and leaves the inventory sent flag as
         // it was.
         if (message != null) {
            ServiceLocator.getMessageSender().sendInventory(message);
            // The flag is committed only when it first turns true, so later runs skip the extra
            // commit.
            if (!settings.isInventorySent()) {
               settings.edit().setInventorySent(true).commit();
            }

            // After the first inventory is sent, the task blocks its thread for ten seconds before
            // returning.
            if (isFirstCollection) {
               DeviceUtils.sleepSeconds(10);
            }
         }
      }

   }
}
