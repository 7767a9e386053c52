/*
 * Reports the status of locally stored app installs to the server and records which reports the
 * server accepted. doExecute first has the app deployer process incomplete deployments, then loads
 * pending install records from the bundle store and sends one status message per record. Each
 * reply goes to handleAfwStatusResponse or handleAppStatusResponse according to its message type;
 * these reload the matching records and save them as reported. Client update records are never
 * sent: they are marked reported at once, and when one has failed, failInProgressUpdates fails the
 * matching in-progress client update commands in the security action database.
 */
package app.deployment;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import app.data.DeviceSecurityRecord;
import app.data.InstallRecord;
import app.database.DatabaseFactory;
import app.database.DeploymentDatabase;
import app.database.ShortcutStore;
import app.message.Message2;
import app.model.ActionState;
import app.model.ClientStatus;
import app.model.DeviceCommand;
import app.model.InstallSource;
import app.model.MessageType;
import app.model.ServiceLocator;
import app.model.TaskPriority;
import app.model.TaskStatus;
import device.management.AfwAppDeploymentStatus;
import device.management.AppDeploymentStatus;
import logging.FileLogger;

public class ApplicationDeploymentStatusTask extends BaseTask {
   private static ApplicationDeploymentStatusTask instance;

   private ApplicationDeploymentStatusTask() {
      super(TaskPriority.HIGH);
   }

   /**
    * Creates the instance on the first call and returns that same instance on every later call;
    * the private constructor leaves this as the only way to get one.
    */
   public static ApplicationDeploymentStatusTask getInstance() {
      if (instance == null) {
         instance = new ApplicationDeploymentStatusTask();
      }

      return instance;
   }

   /**
    * Marks each UPDATE_CLIENT command still IN_PROGRESS in the security action database as FAILED,
    * copying the end time, error code and error description from the failed client update record
    * aCommitData. The reported flag is set to false so the new FAILED status is not treated as
    * already reported. With no in-progress commands the loop does nothing and the database is just
    * opened and closed.
    */
   private void failInProgressUpdates(InstallRecord aCommitData) {
      DeploymentDatabase database = DatabaseFactory.createSecurityActionDatabase(ServiceLocator.getContext());
      List<DeviceSecurityRecord> deployments = database.query(DeviceCommand.UPDATE_CLIENT, TaskStatus.IN_PROGRESS);
      Iterator deploymentIterator = deployments.iterator();

      while(deploymentIterator.hasNext()) {
         DeviceSecurityRecord deployment = (DeviceSecurityRecord)deploymentIterator.next();
         deployment.setStatus(TaskStatus.FAILED);
         deployment.setCurrentStatusReported(false);
         deployment.setEndTime(aCommitData.getTimestamp());
         deployment.setErrorDescription(aCommitData.getErrorDescription());
         deployment.setErrorCode(aCommitData.getErrorCode());
         database.save(deployment);
      }

      database.close();
   }

   /**
    * If the reply carries a target id, only the record with that GUID is marked and the entry list
    * is ignored. Otherwise each entry is matched by package name through loadByPackageName.
    */
   private void handleAfwStatusResponse(AfwAppDeploymentStatus aMessage) {
      List<AfwAppDeploymentStatus.AfwAppDeployment> deployments = aMessage.listAfwEntries();
      FileLogger.debug("ApplicationDeploymentStatusTask", "handleAFWAppDeploymentStatusResponse(), deployments size: " + deployments.size());
      ShortcutStore database = DatabaseFactory.createBundleDatabase(ServiceLocator.getContext());
      // TextUtils.isEmpty treats both a null and an empty target id as absent, and either one
      // sends the reply down the package-name path.
      if (!TextUtils.isEmpty(aMessage.getTargetId())) {
         InstallRecord deployment = database.loadByUuid(aMessage.getTargetId());
         if (deployment == null) {
            FileLogger.warn("ApplicationDeploymentStatusTask", "Could not load application deployment from local database, aMessage.getUUID()=" + aMessage.getTargetId());
         } else {
            FileLogger.debug("ApplicationDeploymentStatusTask", "handleAFWAppDeploymentStatusResponse(), deployment.getUUID()=" + deployment.getUuid());
            deployment.setCurrentStatusReported(true);
            database.saveEntry(deployment);
         }
      } else {
         Iterator deploymentIterator = deployments.iterator();

         while(deploymentIterator.hasNext()) {
            AfwAppDeploymentStatus.AfwAppDeployment deploymentResponse = (AfwAppDeploymentStatus.AfwAppDeployment)deploymentIterator.next();
            FileLogger.debug("ApplicationDeploymentStatusTask", "handleAppDeploymentStatusResponse(), packageName " + deploymentResponse.getPackageName() + ", type " + deploymentResponse.getDeploymentType() + ", status " + deploymentResponse.getStatus());
            // AFW entries are looked up by package name rather than by deployment id; an entry
            // with no local record is only logged.
            InstallRecord deployment = database.loadByPackageName(deploymentResponse.getPackageName());
            if (deployment == null) {
               FileLogger.warn("ApplicationDeploymentStatusTask", "Could not load application deployment from local database, packageName=" + deploymentResponse.getPackageName());
            } else {
               FileLogger.debug("ApplicationDeploymentStatusTask", "handleAFWAppDeploymentStatusResponse(), deployment.getUUID()=" + deployment.getUuid() + ", aMessage.getUUID()=" + aMessage.getTargetId());
               // Only mark as reported when the reply belongs to this deployment
               if (deployment.getUuid() == null || deployment.getUuid().equalsIgnoreCase(aMessage.getTargetId())) {
                  deployment.setCurrentStatusReported(true);
                  database.saveEntry(deployment);
               }
            }
         }
      }

      database.close();
   }

   /**
    * Saves as reported the local install record for each entry in a non-AFW reply, finding it by
    * deployment id. A record is marked only when its UUID is null or equals the reply's target id
    * ignoring case; for example, record UUID "ab-1" matches target "AB-1". Entries with no local
    * record or with a different UUID leave the store unchanged, and an empty reply list saves
    * nothing.
    */
   private void handleAppStatusResponse(AppDeploymentStatus aMessage) {
      List<AppDeploymentStatus.AppDeployment> deployments = aMessage.listAll();
      FileLogger.debug("ApplicationDeploymentStatusTask", "handleAppDeploymentStatusResponse(), deployments size: " + deployments.size());
      ShortcutStore database = DatabaseFactory.createBundleDatabase(this.getContext());
      Iterator deploymentIterator = deployments.iterator();

      while(deploymentIterator.hasNext()) {
         AppDeploymentStatus.AppDeployment deploymentResponse = (AppDeploymentStatus.AppDeployment)deploymentIterator.next();
         FileLogger.debug("ApplicationDeploymentStatusTask", "handleAppDeploymentStatusResponse(), ID " + deploymentResponse.getDeploymentId() + ", type " + deploymentResponse.getDeploymentType() + ", status " + deploymentResponse.getStatus());
         InstallRecord deployment = database.loadByDeploymentId(deploymentResponse.getDeploymentId());
         if (deployment == null) {
            FileLogger.warn("ApplicationDeploymentStatusTask", "Could not load application deployment from local database, deploymentId=" + deploymentResponse.getDeploymentId());
         } else {
            FileLogger.debug("ApplicationDeploymentStatusTask", "handleAppDeploymentStatusResponse(), deployment.getUUID()=" + deployment.getUuid() + ", aMessage.getUUID()=" + aMessage.getTargetId());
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
      FileLogger.debug("ApplicationDeploymentStatusTask", "doExecute()");
      // Incomplete deployments are swept on every run, so finished downloads, installs and
      // timeouts get a status before the pending ones are read.
      ServiceLocator.getAppDeployer().processIncompleteDeployments();
      // This store stays open for the whole loop and is closed only at the end, because client
      // update records are saved through it; the reply handlers open and close their own stores in
      // the meantime.
      ShortcutStore database = DatabaseFactory.createBundleDatabase(this.getContext());
      List<InstallRecord> deployments = database.loadPending();
      // The sync status changes only when there is something to report; an empty pending list
      // leaves it untouched.
      if (!deployments.isEmpty()) {
         ServiceLocator.getAgentSettings().edit().setSyncStatus(ClientStatus.SENDING_STATUSES).commit();
      }

      Iterator deploymentIterator = deployments.iterator();

      while(deploymentIterator.hasNext()) {
         InstallRecord deployment = (InstallRecord)deploymentIterator.next();
         FileLogger.debug("ApplicationDeploymentStatusTask", "doExecute(), ID " + deployment.getDeploymentId() + ", type " + deployment.getDeploymentType() + ", status " + deployment.getStatus());
         // Client update records are not sent: they are marked reported here and the loop moves on
         // with continue.
         if (deployment.getInstallationMethod() == InstallSource.CLIENT_UPDATE) {
            FileLogger.debug("ApplicationDeploymentStatusTask", "Skipping app deployment because it's a client update");
            deployment.setCurrentStatusReported(true);
            database.saveEntry(deployment);
            // A failed client update also fails every UPDATE_CLIENT command still in progress,
            // with this record as the source of the end time and error details.
            if (deployment.getStatus() == ActionState.FAILED) {
               this.failInProgressUpdates(deployment);
            }
            continue;
         }

         Calendar timestamp = deployment.getTimestamp();
         AppDeploymentStatus response;
         AppDeploymentStatus.AppDeployment request;
         // AFW store installs are reported by package name in an AfwAppDeploymentStatus; every
         // other install source is reported by deployment id in a plain AppDeploymentStatus. Both
         // messages are built with the record's UUID, which the reply handlers later compare with
         // the reply's target id.
         if (deployment.getInstallationMethod().equals(InstallSource.AFWSTORE)) {
            AfwAppDeploymentStatus afwResponse = new AfwAppDeploymentStatus(deployment.getUuid());
            response = afwResponse;
            request = afwResponse.newPackageEntry(deployment.getPackageName());
         } else {
            response = new AppDeploymentStatus(deployment.getUuid());
            request = response.newEntryById(deployment.getDeploymentId());
         }

         // The end time is sent in whole seconds with the milliseconds truncated, so 90500 ms
         // becomes 90; a missing timestamp is sent as null.
         request.setEndTime(timestamp == null ? null : timestamp.getTimeInMillis() / 1000L);
         request.setStatus(deployment.getStatus());
         request.setDeploymentType(deployment.getDeploymentType());
         // Error code and description are set together and only when an error code exists, so a
         // description without a code is never sent.
         if (deployment.getErrorCode() != null) {
            request.setErrorCode(deployment.getErrorCode());
            request.setErrorDescription(deployment.getErrorDescription());
         }

         // Records are reported one at a time, and the reply in the returned message is handled
         // before the next record is built.
         Message2 responseMessage = ServiceLocator.getMessageSender().reportAppDeploymentStatus(response);
         // The handler is picked by the reply's type, not by what was sent; any reply that is not
         // AFW_APP_DEPLOYMENT_STATUS is cast to AppDeploymentStatus, so a reply of some unrelated
         // type throws ClassCastException.
         if (responseMessage.getReply().getType() == MessageType.AFW_APP_DEPLOYMENT_STATUS) {
            this.handleAfwStatusResponse((AfwAppDeploymentStatus)responseMessage.getReply());
         } else {
            this.handleAppStatusResponse((AppDeploymentStatus)responseMessage.getReply());
         }
      }

      database.close();
   }
}
