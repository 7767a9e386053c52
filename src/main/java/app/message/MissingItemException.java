/*
 * Checked error from execute naming the missing mandatory item and message type.
 */
package app.message;

import app.model.MessageType;

public class MissingItemException extends Exception {
    public MissingItemException(String aMissingName, MessageType aMessageType) {
        super("Missing a mandatory item (" + aMissingName + ") for message type " + aMessageType);
    }
}
