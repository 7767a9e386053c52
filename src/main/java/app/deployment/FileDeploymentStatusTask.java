/*
 * Reports the status of pending file deployments to the server and marks those the server
 * acknowledged as reported. doExecute first has the file deployment API process incomplete
 * deployments, then reads the pending records and closes the store. It then sends one
 * FileDeploymentStatus per record, and handleFileStatusResponse reopens the store to save each
 * matching record as reported. The single instance comes from getInstance.
 */
package app.deployment;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import app.data.FileDownload;
import app.database.DatabaseFactory;
import app.database.FileDeploymentStore;
import app.model.ClientStatus;
import app.model.ServiceLocator;
import app.model.TaskPriority;
import device.management.FileDeploymentStatus;
import logging.FileLogger;

public class FileDeploymentStatusTask extends BaseTask {
   private static FileDeploymentStatusTask instance;

   private FileDeploymentStatusTask() {
      super(TaskPriority.HIGH);
   }

   public static FileDeploymentStatusTask getInstance() {
      if (instance == null) {
         instance = new FileDeploymentStatusTask();
      }

      return instance;
   }

   /**
    * Each reply entry is matched to a local record by deployment id and marked only when the
    * record's UUID is null or equals the reply's target id ignoring case. Unknown ids are logged,
    * and mismatched records stay unchanged.
    */
   private void handleFileStatusResponse(FileDeploymentStatus aMessage) {
      List<FileDeploymentStatus.FileDeployment> deployments = aMessage.listAll();
      FileLogger.debug("FileDeploymentStatusTask", "handleFileDeploymentStatusResponse(), deployments size: " + deployments.size());
      // The file deployment store comes from createFileDeploymentDatabase.
      FileDeploymentStore database = DatabaseFactory.createFileDeploymentDatabase(this.getContext());
      Iterator deploymentIterator = deployments.iterator();

      while(deploymentIterator.hasNext()) {
         FileDeploymentStatus.FileDeployment deploymentResponse = (FileDeploymentStatus.FileDeployment)deploymentIterator.next();
         FileLogger.debug("FileDeploymentStatusTask", "handleFileDeploymentStatusResponse(), ID " + deploymentResponse.getDeploymentId() + ", type " + deploymentResponse.getDeploymentType() + ", status " + deploymentResponse.getStatus());
         FileDownload deployment = database.loadDeploymentByDeploymentId(deploymentResponse.getDeploymentId());
         if (deployment == null) {
            FileLogger.warn("FileDeploymentStatusTask", "Could not load file deployment from local database, deploymentId=" + deploymentResponse.getDeploymentId());
         } else {
            FileLogger.debug("FileDeploymentStatusTask", "handleFileDeploymentStatusResponse(), deployment.getUUID()=" + deployment.getUuid() + ", aMessage.getUUID()=" + aMessage.getTargetId());
            if (deployment.getUuid() == null || deployment.getUuid().equalsIgnoreCase(aMessage.getTargetId())) {
               deployment.setCurrentStatusReported(true);
               database.saveDeployment(deployment);
            }
         }
      }

      database.close();
   }

   @Override
   protected void doExecute() {
      FileLogger.debug("FileDeploymentStatusTask", "doExecute()");
      // This call comes before loadPendingDeployments, so any changes it saves to the store are
      // seen by this run's read.
      ServiceLocator.getFileDeploymentApi().processIncompleteDeployments();
      FileDeploymentStore database = DatabaseFactory.createFileDeploymentDatabase(this.getContext());
      List<FileDownload> deployments = database.loadPendingDeployments();
      // The store is closed before sending; the reply handler opens its own.
      database.close();
      if (!deployments.isEmpty()) {
         ServiceLocator.getAgentSettings().edit().setSyncStatus(ClientStatus.SENDING_STATUSES).commit();
      }

      Iterator deploymentIterator = deployments.iterator();

      while(deploymentIterator.hasNext()) {
         FileDownload deployment = (FileDownload)deploymentIterator.next();
         FileLogger.debug("FileDeploymentStatusTask", "doExecute(), ID " + deployment.getDeploymentId() + ", type " + deployment.getDeploymentType() + ", status " + deployment.getStatus());
         Calendar timestamp = deployment.getTimestamp();
         FileDeploymentStatus request = new FileDeploymentStatus(deployment.getUuid());
         FileDeploymentStatus.FileDeployment deploymentEntry = request.newEntryById(deployment.getDeploymentId());
         // The timestamp is sent in whole seconds with the milliseconds dropped, so 5400 ms
         // becomes 5; a missing timestamp is sent as null.
         deploymentEntry.setEndTime(timestamp == null ? null : timestamp.getTimeInMillis() / 1000L);
         deploymentEntry.setStatus(deployment.getStatus());
         deploymentEntry.setDeploymentType(deployment.getDeploymentType());
         // Error code and description are attached only when an error code is present.
         if (deployment.getErrorCode() != null) {
            deploymentEntry.setErrorCode(deployment.getErrorCode());
            deploymentEntry.setErrorDescription(deployment.getErrorDescription());
         }

         // Each record's reply is cast to FileDeploymentStatus and handled before the next record
         // is sent.
         this.handleFileStatusResponse((FileDeploymentStatus)ServiceLocator.getMessageSender().reportFileDeploymentStatus(request).getReply());
      }

   }
}
