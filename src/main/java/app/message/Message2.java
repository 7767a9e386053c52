/*
 * Base for received messages acted on in execute; MessageFactory sets the flag and request id
 * after construction, and a reply may be attached.
 */
package app.message;

import app.model.MessageType;

public abstract class Message2 extends BaseMessage {
    private boolean flag;
    private String requestId;
    private AbstractMessage reply;

    /**
     * Executes the message if applicable.
     */
    public abstract void execute() throws MissingItemException;

    public AbstractMessage getReply() {
        return reply;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * Package-private, so only app.message code such as MessageFactory sets it.
     */
    void setFlag(boolean aFlag) {
        flag = aFlag;
    }

    /**
     * Keeps a clone, not the passed object; a null argument throws NullPointerException.
     */
    public void setReply(AbstractMessage aMessage) {
        reply = aMessage.clone();
    }

    public void setRequestId(String aRequestId) {
        requestId = aRequestId;
    }

    protected Message2(MessageNode aRoot, MessageType aType) {
        super(aRoot, aType);
    }

}
