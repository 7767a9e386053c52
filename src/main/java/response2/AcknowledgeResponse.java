/*
 * Wraps an acknowledge message tree, and its execute step does nothing, so every such message
 * passes validation.
 */
package response2;

import app.message.Message2;
import app.message.MessageNode;
import app.model.MessageType;

public class AcknowledgeResponse extends Message2 {

    public AcknowledgeResponse(MessageNode root) {
        super(root, MessageType.ACKNOWLEDGE);
    }

    @Override
    public void execute() {

    }
}
