/*
 * Sends the device status held in the sync store to the server and marks the store reported once a
 * reply arrives. doExecute sends nothing while the agent settings report auto generation as
 * incomplete, and nothing when the store holds no status or the status reports no applications.
 * The single instance comes from getInstance.
 */
package app.deployment;

import app.model.ServiceLocator;
import app.model.TaskPriority;
import device.management.DeviceStatus;
import logging.FileLogger;
import response2.AcknowledgeResponse;
import app.sync.SyncStore;

public class DeviceStatusReportingTask extends BaseTask {
   private static DeviceStatusReportingTask instance;

   private DeviceStatusReportingTask() {
      super(TaskPriority.DEFAULT);
   }

   public static DeviceStatusReportingTask getInstance() {
      if (instance == null) {
         instance = new DeviceStatusReportingTask();
      }

      return instance;
   }

   /**
    * The store is marked reported only when a reply arrives, so a null reply leaves the status in place
    * for the next run.
    */
   private void handleResponse(SyncStore aSyncStore, AcknowledgeResponse aMessage) {
      FileLogger.debug("DeviceStatusReportingTask", "handleResponse()");
      if (aMessage != null) {
         aSyncStore.markReported();
      }

   }

   @Override
   protected void doExecute() {
      FileLogger.debug("DeviceStatusReportingTask", "doExecute()");
      // While isAutoGenerationIncomplete returns true, the store is neither read nor marked, so
      // its status is left for a later run.
      if (ServiceLocator.getAgentSettings().isAutoGenerationIncomplete()) {
         FileLogger.debug("DeviceStatusReportingTask", "Enrollment is still being processed, ignoring device status sending");
      } else {
         SyncStore store = ServiceLocator.getSyncStore();
         DeviceStatus message = store.getDeviceStatus();
         // A null status, or one for which hasNoApplications is true, is not sent, and the store
         // is not marked reported.
         if (message != null && !message.hasNoApplications()) {
            this.handleResponse(store, ServiceLocator.getMessageSender().reportDeviceStatus(message));
         } else {
            FileLogger.verbose("DeviceStatusReportingTask", "Skipped message sending, message is empty");
         }

      }
   }
}
