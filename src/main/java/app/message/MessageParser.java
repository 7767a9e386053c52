/*
 * Reads an input stream into a message node tree; XmlMessageParser implements it.
 */
package app.message;

import java.io.InputStream;

public interface MessageParser {
    MessageNode parse(InputStream aInputStream);
}
