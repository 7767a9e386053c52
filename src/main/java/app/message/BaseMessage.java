/*
 * Holds a message's node tree and type, fixed at construction; toString prints the tree.
 */
package app.message;

import app.model.MessageType;

abstract class BaseMessage {
    protected final MessageNode root;
    protected final String typeName;
    private final MessageType type;

    public MessageNode getRoot() {
        return root;
    }

    public MessageType getType() {
        return type;
    }

    @Override
    public String toString() {
        return root.toString();
    }

    public BaseMessage(MessageNode aRoot, MessageType aType) {
        // getClass gives the runtime subclass, so a SettingsMessage stores SettingsMessage here.
        typeName = this.getClass().getSimpleName();
        root = aRoot;
        type = aType;
    }
}
