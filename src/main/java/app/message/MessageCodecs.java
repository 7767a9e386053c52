package app.message;

/**
 * Constructs the message parser and serializer.
 */
public abstract class MessageCodecs {

    /**
     * Each call returns a new instance, so callers share no parser or serializer state.
     */
    public static MessageParser createParser() {
        return new XmlMessageParser();
    }

    public static MessageSerializer createSerializer() {
        return new XmlMessageSerializer();
    }
}
