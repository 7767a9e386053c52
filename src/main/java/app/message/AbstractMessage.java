/*
 * Base for outgoing messages: the final clone defers to the subclass's copy, the copy constructor
 * duplicates the source's node tree and type, and new messages start from an empty parentless
 * Message root.
 */
package app.message;

import app.model.MessageType;

public abstract class AbstractMessage extends BaseMessage {

    /**
     * @return Clone of self.
     */
    @Override
    public final AbstractMessage clone() {
        return copy();
    }

    protected abstract AbstractMessage copy();

    protected AbstractMessage(AbstractMessage aOriginal) {
        super(aOriginal.root.copy(), aOriginal.getType());
    }

    protected AbstractMessage(MessageType aType) {
        super(new MessageNode(null, "Message"), aType);
    }

}
