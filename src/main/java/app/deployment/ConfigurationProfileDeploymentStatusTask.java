/*
 * Reports the status of pending configuration profile deployments to the server and marks those
 * the server acknowledged. doExecute reads the pending records from the deployment schedule store
 * and closes it, then sends one PolicyDeploymentStatus per record carrying deployment id, policy
 * type, start and end time, status and any error. handlePolicyStatusResponse reopens the store,
 * loads each reply entry's record by id and saves it as reported through saveSchedule when its
 * UUID matches the reply's target id. The single instance comes from getInstance.
 */
package app.deployment;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import app.data.DeploymentRecord;
import app.database.DatabaseFactory;
import app.database.ScheduleStore;
import app.model.ClientStatus;
import app.model.ServiceLocator;
import app.model.TaskPriority;
import device.management.PolicyDeploymentStatus;
import logging.FileLogger;

public class ConfigurationProfileDeploymentStatusTask extends BaseTask {
   private static ConfigurationProfileDeploymentStatusTask instance;

   private ConfigurationProfileDeploymentStatusTask() {
      super(TaskPriority.HIGH);
   }

   public static ConfigurationProfileDeploymentStatusTask getInstance() {
      if (instance == null) {
         instance = new ConfigurationProfileDeploymentStatusTask();
      }

      return instance;
   }

   /**
    * Each reply entry is matched to a local record by deployment id. The record is marked only if
    * its UUID is null or equals the reply's target id ignoring case; missing records are logged as
    * not found, and mismatched ones are left unchanged.
    */
   private void handlePolicyStatusResponse(PolicyDeploymentStatus aMessage) {
      List<PolicyDeploymentStatus.PolicyDeployment> deployments = aMessage.listAll();
      FileLogger.debug("ConfigurationProfileDeploymentStatusTask", "handlePolicyDeploymentStatusResponse(), deployments size: " + deployments.size());
      ScheduleStore database = DatabaseFactory.createDeploymentDatabase(this.getContext());
      Iterator deploymentIterator = deployments.iterator();

      while(deploymentIterator.hasNext()) {
         PolicyDeploymentStatus.PolicyDeployment deploymentResponse = (PolicyDeploymentStatus.PolicyDeployment)deploymentIterator.next();
         FileLogger.debug("ConfigurationProfileDeploymentStatusTask", "handlePolicyDeploymentStatusResponse(), ID " + deploymentResponse.getDeploymentId() + ", deployment type " + deploymentResponse.getDeploymentType() + ", policy type " + deploymentResponse.getPolicyType() + ", status " + deploymentResponse.getStatus());
         DeploymentRecord deployment = database.loadById(deploymentResponse.getDeploymentId());
         if (deployment == null) {
            FileLogger.warn("ConfigurationProfileDeploymentStatusTask", "handlePolicyDeploymentStatusResponse(), ID " + deploymentResponse.getDeploymentId() + " not found in database");
         } else {
            FileLogger.debug("ConfigurationProfileDeploymentStatusTask", "handlePolicyDeploymentStatusResponse(), deployment.getUUID()=" + deployment.getUuid() + ", aMessage.getUUID()=" + aMessage.getTargetId());
            if (deployment.getUuid() == null || deployment.getUuid().equalsIgnoreCase(aMessage.getTargetId())) {
               deployment.setCurrentStatusReported(true);
               database.saveSchedule(deployment);
            }
         }
      }

      database.close();
   }

   @Override
   protected void doExecute() {
      FileLogger.debug("ConfigurationProfileDeploymentStatusTask", "doExecute()");
      // The store is closed as soon as the pending list is read, so it is not held open while
      // messages are sent.
      ScheduleStore database = DatabaseFactory.createDeploymentDatabase(this.getContext());
      List<DeploymentRecord> deployments = database.loadPending();
      database.close();
      // An empty pending list leaves the sync status unchanged.
      if (!deployments.isEmpty()) {
         ServiceLocator.getAgentSettings().edit().setSyncStatus(ClientStatus.SENDING_STATUSES).commit();
      }

      Iterator deploymentIterator = deployments.iterator();

      while(deploymentIterator.hasNext()) {
         DeploymentRecord deployment = (DeploymentRecord)deploymentIterator.next();
         FileLogger.debug("ConfigurationProfileDeploymentStatusTask", "doExecute(), ID " + deployment.getDeploymentId() + ", deployment type " + deployment.getDeploymentType() + ", policy type " + deployment.getType() + ", status " + deployment.getStatus());
         // Unlike the other status tasks, a policy entry carries both a start time, taken from the
         // record's timestamp, and a separate end time.
         Calendar timestamp = deployment.getTimestamp();
         Calendar endTime = deployment.getEndTime();
         PolicyDeploymentStatus request = new PolicyDeploymentStatus(deployment.getUuid());
         // The entry is keyed by deployment id together with the policy type returned by getType.
         PolicyDeploymentStatus.PolicyDeployment deploymentEntry = request.newEntry(deployment.getDeploymentId(), deployment.getType());
         // Both times are converted from milliseconds to whole seconds by truncation, so 61999 ms
         // becomes 61; a null Calendar is sent as null.
         deploymentEntry.setStartTime(timestamp == null ? null : timestamp.getTimeInMillis() / 1000L);
         deploymentEntry.setEndTime(endTime == null ? null : endTime.getTimeInMillis() / 1000L);
         deploymentEntry.setStatus(deployment.getStatus());
         deploymentEntry.setDeploymentType(deployment.getDeploymentType());
         // The error fields are filled only when the record has an error code.
         if (deployment.getErrorCode() != null) {
            deploymentEntry.setErrorCode(deployment.getErrorCode());
            deploymentEntry.setErrorDescription(deployment.getErrorDescription());
         }

         // The reply is cast to PolicyDeploymentStatus and processed before the next record is
         // handled.
         this.handlePolicyStatusResponse((PolicyDeploymentStatus)ServiceLocator.getMessageSender().reportPolicyDeploymentStatus(request).getReply());
      }

   }
}
