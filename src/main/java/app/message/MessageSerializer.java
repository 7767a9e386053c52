/*
 * Renders a node or an outgoing message as text, possibly raising RestrictionException.
 */
package app.message;

public interface MessageSerializer {
    String serializeNode(MessageNode aNode) throws RestrictionException;
    String serialize(AbstractMessage aMessage) throws RestrictionException;
}
