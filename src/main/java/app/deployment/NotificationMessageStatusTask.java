/*
 * Reports pending notification message statuses to the server, one request per message, and
 * records which ones the server acknowledged. doExecute loads the pending list and closes the
 * database before sending. Each reply handler therefore reopens its own connection to look up and
 * update the record by message ID. The sync status switches to SENDING_STATUSES only when
 * something is pending.
 */
package app.deployment;

import app.data.PendingMessage;
import app.database.ConfigStore;
import app.database.DatabaseFactory;
import app.model.ClientStatus;
import app.model.ServiceLocator;
import app.model.TaskPriority;
import device.management.NotificationMessageStatus;
import java.util.Calendar;
import java.util.List;
import logging.FileLogger;

/**
 * Reads pending notification message statuses from database and sends them to server.
 */
public class NotificationMessageStatusTask extends BaseTask {

    private NotificationMessageStatusTask() {
        super(TaskPriority.HIGH);
    }

    /**
     * Created lazily on the first call and reused afterwards; it is queued with HIGH priority.
     */
    public static NotificationMessageStatusTask getInstance() {
        if (instance == null) {
            instance = new NotificationMessageStatusTask();
        }
        return instance;
    }

    @Override
    protected void doExecute() {
        FileLogger.debug("NotificationMessageStatusTask", "doExecute()");

        // Get pending message statuses from database
        ConfigStore database = DatabaseFactory.createNotificationMessageDatabase(getContext());
        List<PendingMessage> messages = database.loadPending();
        database.close();

        // Send message statuses to server
        if (!messages.isEmpty()) {
            ServiceLocator.getAgentSettings().edit()
                    .setSyncStatus(ClientStatus.SENDING_STATUSES)
                    .commit();
        }
        for (PendingMessage message : messages) {
            FileLogger.debug("NotificationMessageStatusTask",
                    "sendNotificationMessageStatuses(), ID " + message.getMessageId() + ", status " + message.getStatus());
            // Create notification message status message
            Calendar endTime = message.getEndTime();
            var statusRequest = new NotificationMessageStatus(
                    message.getUuid());
            // A missing end time is sent as null; otherwise the Calendar's milliseconds are
            // divided by 1000, so 90,500 ms becomes 90 seconds.
            statusRequest.setEndTime(endTime == null ? null : endTime.getTimeInMillis() / 1000);
            statusRequest.setStatus(message.getStatus());
            statusRequest.setNotificationMessageId(message.getMessageId());
            var response = ServiceLocator.getMessageSender()
                    .reportNotificationMessageStatus(statusRequest);
            // Handle response
            handleNotificationMessageStatusResponse((NotificationMessageStatus) response.getReply());
        }
    }

    /**
     * Handles notification message status as received from server.
     *
     * @param statusResponse server response message
     */
    private void handleNotificationMessageStatusResponse(NotificationMessageStatus statusResponse) {
        FileLogger.debug("NotificationMessageStatusTask", "handleNotificationMessageStatusResponse(), message ID "
                + statusResponse.getNotificationMessageId() + ", status " + statusResponse.getStatus());
        ConfigStore notificationMessageDB = DatabaseFactory.createNotificationMessageDatabase(getContext());

        // Find the message in database by ID from response message
        PendingMessage msg = notificationMessageDB.loadById(statusResponse.getNotificationMessageId());

        if (msg == null) {
            FileLogger.warn("NotificationMessageStatusTask", "handleNotificationMessageStatusResponse(), ID "
                    + statusResponse.getNotificationMessageId() + " not found in database");
        } else {
            // Set message status as "reported"
            FileLogger.debug("NotificationMessageStatusTask", "handleNotificationMessageStatusResponse(), "
                    + "message.getUUID()=" + msg.getUuid()
                    + ", aMessage.getUUID()=" + statusResponse.getTargetId());
            // A record is marked reported when it has no UUID or its UUID equals the reply's
            // target ID, ignoring case. On a mismatch the record is neither changed nor saved.
            if (msg.getUuid() == null || msg.getUuid().equalsIgnoreCase(statusResponse.getTargetId())) {
                msg.setCurrentStatusReported(true);
                notificationMessageDB.saveConfig(msg);
            }
        }
        notificationMessageDB.close();
    }

    private static NotificationMessageStatusTask instance;

}
