/*
 * Reports the status of pending certificate deployments to the server and marks the ones the
 * server acknowledged as reported. doExecute reads the pending records from the certificate
 * deployment store, closes it before sending, and then sends one CertificateDeploymentStatus per
 * record. handleCertificateStatusResponse reopens the store for each reply, finds each entry's
 * record by GUID and saves it as reported when its UUID matches the reply. The single instance
 * comes from getInstance.
 */
package app.deployment;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import app.data.DeploymentStatusRecord;
import app.database.ActionStore;
import app.database.DatabaseFactory;
import app.model.ClientStatus;
import app.model.ServiceLocator;
import app.model.TaskPriority;
import device.management.CertificateDeploymentStatus;
import logging.FileLogger;

public class CertificateDeploymentStatusTask extends BaseTask {
   private static CertificateDeploymentStatusTask instance;

   private CertificateDeploymentStatusTask() {
      super(TaskPriority.HIGH);
   }

   public static CertificateDeploymentStatusTask getInstance() {
      if (instance == null) {
         instance = new CertificateDeploymentStatusTask();
      }

      return instance;
   }

   /**
    * A reply entry marks its record only when the record's UUID is null or equals the reply's
    * target id ignoring case. Entries whose GUID has no local record are logged and skipped, and
    * an empty reply list changes nothing.
    */
   private void handleCertificateStatusResponse(CertificateDeploymentStatus aMessage) {
      List<CertificateDeploymentStatus.CertificateDeployment> deployments = aMessage.listAll();
      FileLogger.debug("CertificateDeploymentStatusTask", "handleCertificateDeploymentStatusResponse(), deployments size: " + deployments.size());
      ActionStore database = DatabaseFactory.createCertificateDeploymentDatabase(this.getContext());
      Iterator deploymentIterator = deployments.iterator();

      while(deploymentIterator.hasNext()) {
         CertificateDeploymentStatus.CertificateDeployment deploymentResponse = (CertificateDeploymentStatus.CertificateDeployment)deploymentIterator.next();
         FileLogger.debug("CertificateDeploymentStatusTask", "handleCertificateDeploymentStatusResponse(), GUID " + deploymentResponse.getDeploymentGuid() + ", type " + deploymentResponse.getDeploymentType() + ", status " + deploymentResponse.getStatus());
         DeploymentStatusRecord deployment = database.loadByGuid(deploymentResponse.getDeploymentGuid());
         if (deployment == null) {
            FileLogger.warn("CertificateDeploymentStatusTask", "Could not load certificate deployment from local database, deploymentGuid=" + deploymentResponse.getDeploymentGuid());
         } else {
            FileLogger.debug("CertificateDeploymentStatusTask", "handleCertificateDeploymentStatusResponse(), deployment.getUUID()=" + deployment.getUuid() + ", aMessage.getUUID()=" + aMessage.getTargetId());
            if (deployment.getUuid() == null || deployment.getUuid().equalsIgnoreCase(aMessage.getTargetId())) {
               deployment.setCurrentStatusReported(true);
               database.saveEntry(deployment);
            }
         }
      }

      database.close();
   }

   @Override
   protected void doExecute() {
      FileLogger.debug("CertificateDeploymentStatusTask", "doExecute()");
      // The store is closed right after reading and before any message is sent, so the loop works
      // only on the loaded list; each reply handler opens a fresh store to save its changes.
      ActionStore database = DatabaseFactory.createCertificateDeploymentDatabase(this.getContext());
      List<DeploymentStatusRecord> deployments = database.loadPending();
      database.close();
      // The sync status is set only when at least one record is pending.
      if (!deployments.isEmpty()) {
         ServiceLocator.getAgentSettings().edit().setSyncStatus(ClientStatus.SENDING_STATUSES).commit();
      }

      Iterator deploymentIterator = deployments.iterator();

      while(deploymentIterator.hasNext()) {
         DeploymentStatusRecord deployment = (DeploymentStatusRecord)deploymentIterator.next();
         FileLogger.debug("CertificateDeploymentStatusTask", "doExecute(), GUID " + deployment.getDeploymentGuid() + ", type " + deployment.getDeploymentType() + ", status " + deployment.getStatus());
         Calendar timestamp = deployment.getTimestamp();
         CertificateDeploymentStatus request = new CertificateDeploymentStatus(deployment.getUuid());
         // The entry is keyed by deployment GUID, the same key the reply handler passes to
         // loadByGuid.
         CertificateDeploymentStatus.CertificateDeployment deploymentEntry = request.newEntryByGuid(deployment.getDeploymentGuid());
         // Milliseconds are truncated to whole seconds, so 2999 ms becomes 2; a null timestamp
         // sends a null end time.
         deploymentEntry.setEndTime(timestamp == null ? null : timestamp.getTimeInMillis() / 1000L);
         deploymentEntry.setStatus(deployment.getStatus());
         deploymentEntry.setDeploymentType(deployment.getDeploymentType());
         // Error code and description are sent only when an error code is present.
         if (deployment.getErrorCode() != null) {
            deploymentEntry.setErrorCode(deployment.getErrorCode());
            deploymentEntry.setErrorDescription(deployment.getErrorDescription());
         }

         // The reply is cast straight to CertificateDeploymentStatus and handled before the next
         // record is built.
         this.handleCertificateStatusResponse((CertificateDeploymentStatus)ServiceLocator.getMessageSender().reportCertificateDeploymentStatus(request).getReply());
      }

   }
}
