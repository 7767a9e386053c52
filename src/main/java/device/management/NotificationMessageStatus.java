package device.management;

import app.message.AbstractMessage;
import app.model.MessageState;
import app.model.MessageType;

/**
 * The NotificationMessageStatus message reports the status of a notification message to the server.
 */
public class NotificationMessageStatus extends AbstractMessage implements DeploymentTarget {
    /**
     * Held outside the message tree, so it is not part of the copied nodes.
     */
    private final String targetId;

    /**
     * Initializes a new instance of the NotificationMessageStatus class.
     */
    public NotificationMessageStatus(String targetId) {
        super(MessageType.NOTIFICATION_MESSAGE_STATUS);
        this.targetId = targetId;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    protected NotificationMessageStatus copy() {
        // The target id is handed over from the field, because the copied tree does not hold it.
        return new NotificationMessageStatus(this, targetId);
    }

    /**
     * Gets the ID of the corresponding notification message, to which the status relates to.
     */
    public Long getNotificationMessageId() {
        // Id and status sit directly on the root, so one message carries the status of one
        // notification only.
        return root.getLong("NotificationMessageID");
    }


    /**
     * Gets the status of a message.
     */
    public MessageState getStatus() {
        return MessageState.fromCode(root.getSubValue("Status"));
    }


    /**
     * Sets the time of the status update.
     *
     * @param value The time of the status update.
     */
    public void setEndTime(final Long value) {
        root.setSubNodeValue3("EndTime", value);
    }


    /**
     * Sets the ID of the corresponding notification message, to which the status relates to.
     *
     * @param value The ID of the corresponding notification message, to which the status relates to.
     */
    public void setNotificationMessageId(final Long value) {
        root.setSubNodeValue3("NotificationMessageID", value);
    }


    /**
     * Sets the status of a message.
     *
     * @param value The status of a message.
     */
    public void setStatus(final MessageState value) {
        // A null status is written as null text; getStatus reads the code back through fromCode.
        root.setSubNodeValue("Status", (value == null ? null : value.getCode()));
    }

    /**
     * Initializes a new instance of the NotificationMessageStatus class with the specified message to copy.
     *
     * @param messageToCopy The message to copy.
     */
    private NotificationMessageStatus(final NotificationMessageStatus messageToCopy, final String targetId) {
        super(messageToCopy);
        this.targetId = targetId;
    }
}
