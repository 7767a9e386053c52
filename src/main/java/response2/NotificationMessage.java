/*
 * Reads a notification's ID and text from a message tree. execute requires a positive ID and a
 * non-empty message, throwing MissingItemException for the first one that fails.
 */
package response2;

import android.text.TextUtils;

import app.message.MissingItemException;
import app.message.Message2;
import app.message.MessageNode;
import app.model.MessageType;

public class NotificationMessage extends Message2 {

    public NotificationMessage(MessageNode root) {
        super(root, MessageType.NOTIFICATION_MESSAGE);
    }

    @Override
    public void execute() throws MissingItemException {

        // For example, an ID of 0 is rejected the same as an absent one. The getter reads the node
        // again for each of its two calls here.
        if (getNotificationMessageId() == null || getNotificationMessageId() <= 0L) {
            throw new MissingItemException("NotificationMessageID", MessageType.NOTIFICATION_MESSAGE);
        }

        // Null and empty text are both rejected, because TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(getMessage())) {
            throw new MissingItemException("Message", MessageType.NOTIFICATION_MESSAGE);
        }
    }

    public String getMessage() {
        return root.getSubValue("Message");
    }

    public Long getNotificationMessageId() {
        return root.getLong("NotificationMessageID");
    }
}
