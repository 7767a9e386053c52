/*
 * Builds a MessageNode tree from an XML stream with Android's pull parser: start tags add a child
 * of the current node with its attributes, non-blank text sets that node's value, and end tags
 * climb back to the parent. Read or XML errors are logged and yield null.
 */
package app.message;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import logging.FileLogger;

/**
 * Class responsible to parsing raw input streams.
 */
class XmlMessageParser implements MessageParser {
    /**
     * Record any encountered attributes in the given parent node.
     *
     * @param aParser The XmlParser.
     * @param aParent The parent node.
     */
    private void readAttributes(XmlPullParser aParser, MessageNode aParent) {
        int count = aParser.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            String name = aParser.getAttributeName(i);
            String value = aParser.getAttributeValue(i);
            // The attribute node attaches itself to the parent in its constructor, so nothing
            // needs to be kept.
            new MessageNode.AttributeNode(aParent, name, value);
        }
    }

    @Override
    public MessageNode parse(InputStream aInputStream) {
        MessageNode root = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(aInputStream, null);

            int eventType = parser.getEventType();
            MessageNode result = null;
            MessageNode subRoot = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.END_TAG:
                        // Only the outermost element has no parent, so its end tag sets the result
                        // while inner end tags step up one level.
                        if (subRoot != null && subRoot.getParent() == null) {
                            result = subRoot;
                        } else if (subRoot != null) {
                            subRoot = subRoot.getParent();
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Siblings land in the parent's name-ordered child set, so their document
                        // order isn't kept.
                        subRoot = new MessageNode(subRoot, parser.getName());
                        readAttributes(parser, subRoot);
                        break;
                    case XmlPullParser.TEXT:
                        String value = parser.getText();
                        // Whitespace-only text is skipped, but kept text is stored untrimmed and
                        // each chunk replaces the last, so <a>x<b/>y</a> leaves a with y.
                        if (subRoot != null && value != null && value.trim().length() > 0) {
                            subRoot.setValue(value);
                        }
                        break;
                    default:
                        FileLogger.debug("XMLReader", "Unidentified eventType: " + eventType);
                        break;
                }
                eventType = parser.next();
            }
            // Only a fully parsed document yields a root.
            root = result;
        } catch (IOException | XmlPullParserException e) {
            FileLogger.warnThrowable("XMLReader", e);
        }
        return root;
    }
}
