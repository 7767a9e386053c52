/*
 * Sends each pending security action status to the server and finishes the device side of unenroll
 * and wipe actions once their status is reported. doExecute loads the pending records, closes the
 * database and builds one request per record. It passes the server's reply to
 * handleSecurityActionStatusResponse, which marks the stored record reported and may trigger
 * unenrollment or wipe finalization through the policy event sink. For a wipe whose send returns
 * null, the outgoing request itself is handled as if it were the reply.
 */
package app.deployment;

import app.data.DeviceSecurityRecord;
import app.database.DeploymentDatabase;
import app.database.DatabaseFactory;
import app.message.Message2;
import app.model.ClientStatus;
import app.model.DeviceCommand;
import app.model.ServiceLocator;
import app.model.TaskPriority;
import app.model.TaskStatus;
import device.management.SecurityActionStatusRequest;
import java.util.Calendar;
import java.util.List;
import logging.FileLogger;

/**
 * Reads pending security action statuses from database and sends them to server.
 */
public class SecurityActionStatusTask extends BaseTask {

    private SecurityActionStatusTask() {
        super(TaskPriority.HIGH);
    }

    /**
     * Created once on the first call and reused; it is queued with HIGH priority.
     */
    public static SecurityActionStatusTask getInstance() {
        if (instance == null) {
            instance = new SecurityActionStatusTask();
        }
        return instance;
    }

    /**
     * Handles security action status as received from server.
     *
     * @param statusResponse server response message
     */
    private void handleSecurityActionStatusResponse(SecurityActionStatusRequest statusResponse) {
        FileLogger.debug("SecurityActionStatusTask", "handleSecurityActionStatusResponse(), "
                + "action ID " + statusResponse.getActionId()
                + ", type " + statusResponse.getType2()
                + ", status " + statusResponse.getStatus());

        DeploymentDatabase devSecDb = DatabaseFactory.createSecurityActionDatabase(getContext());
        // Find the action in database by ID from response message
        DeviceSecurityRecord action = devSecDb.findBySecurityActionId(statusResponse.getActionId());
        if (action == null) {
            FileLogger.warn("SecurityActionStatusTask", "handleSecurityActionStatusResponse(), "
                    + "ID " + statusResponse.getActionId() + " not found in database");
        } else {
            // Set message status as "reported"
            FileLogger.debug("SecurityActionStatusTask", "handleSecurityActionStatusResponse(), "
                    + "action.getUUID()=" + action.getUuid()
                    + ", aMessage.getUUID()=" + statusResponse.getTargetId());

            // Marked reported only when the stored UUID is null or matches the reply's target ID,
            // ignoring case; otherwise the record stays as it was.
            if (action.getUuid() == null || action.getUuid().equalsIgnoreCase(statusResponse.getTargetId())) {
                action.setCurrentStatusReported(true);
                devSecDb.save(action);
            }
        }
        // The database is closed before finalization. Finalization depends only on the reply, so
        // it runs even when no matching record was found. UNENROLL and UNENROLL_MAIN_PROFILE
        // finalize only on COMPLETED, while WIPE finalizes already on ACCEPTED_BY_DEVICE, keyed by
        // action ID.
        devSecDb.close();

        // If successful -> unenroll or wipe
        if ((statusResponse.getType2() == DeviceCommand.UNENROLL || statusResponse.getType2() == DeviceCommand.UNENROLL_MAIN_PROFILE) && statusResponse.getStatus() == TaskStatus.COMPLETED) {
            // Unenroll
            ServiceLocator.getPolicyEventSink().finalizeUnenrollment(statusResponse.getType2());
        } else if (statusResponse.getType2() == DeviceCommand.WIPE && statusResponse.getStatus() == TaskStatus.ACCEPTED_BY_DEVICE) {
            // Wipe
            ServiceLocator.getPolicyEventSink().finalizeWipe(statusResponse.getActionId());
        }
    }

    @Override
    protected void doExecute() {
        FileLogger.debug("SecurityActionStatusTask", "doExecute()");
        // Get pending message statuses from database
        var devSecDb = DatabaseFactory.createSecurityActionDatabase(getContext());
        // Pending records are read up front and the connection is closed; each reply handler opens
        // its own.
        List<DeviceSecurityRecord> statuses = devSecDb.loadPending();
        devSecDb.close();

        // Send message statuses to server
        if (!statuses.isEmpty()) {
            ServiceLocator.getAgentSettings().edit()
                    .setSyncStatus(ClientStatus.SENDING_STATUSES)
                    .commit();
        }
        for (DeviceSecurityRecord status : statuses) {
            FileLogger.debug("SecurityActionStatusTask", "doExecute(), "
                    + "ID " + status.getSecurityActionId()
                    + ", type " + status.getType()
                    + ", status " + status.getStatus());
            // Create security action status message
            Calendar startTime = status.getStartTime();
            Calendar endTime = status.getEndTime();
            var statusRequest = new SecurityActionStatusRequest(status.getUuid());
            // Null times are sent as null; otherwise the Calendar's milliseconds are divided by
            // 1000, so 90,500 ms becomes 90 seconds.
            statusRequest.setStartTime(startTime == null ? null : startTime.getTimeInMillis() / 1000);
            statusRequest.setActionId(status.getSecurityActionId());
            statusRequest.setStatus(status.getStatus());
            statusRequest.setType(status.getType());
            statusRequest.setEndTime(endTime == null ? null : endTime.getTimeInMillis() / 1000);
            statusRequest.setNewPasscode(status.getNewPasscode());
            // The error code and description are attached only when an error code is recorded.
            if (status.getErrorCode() != null) {
                statusRequest.setErrorCode(status.getErrorCode());
                statusRequest.setErrorMessage(status.getErrorDescription());
            }
            // Send status request
            Message2 response = ServiceLocator.getMessageSender()
                    .reportSecurityActionStatus(statusRequest);
            // A WIPE whose send yields null is handled with the request itself, so its status can
            // still finalize the wipe without a server reply. Any other type with a null response
            // is skipped and left unreported.
            if (status.getType() == DeviceCommand.WIPE && response == null) {
                handleSecurityActionStatusResponse(statusRequest);
            } else if (response != null) {
                handleSecurityActionStatusResponse((SecurityActionStatusRequest) response.getReply());
            }
        }
    }

    private static SecurityActionStatusTask instance;

}
