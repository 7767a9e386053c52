package app.message;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a node tree as XML that XmlMessageParser reads back. The output is compact, with no
 * whitespace between elements: the log masking in ServerConnection relies on it.
 */
class XmlMessageSerializer implements MessageSerializer {

    /**
     * Writes one element: its attribute children as attributes, then its value as text, then its
     * element children in the tree's order.
     */
    private void writeNode(XmlSerializer aSerializer, MessageNode aNode) throws IOException {
        aSerializer.startTag(null, aNode.getName());
        List elements = new ArrayList();
        Iterator iterator = aNode.getChildren().iterator();
        while (iterator.hasNext()) {
            MessageNode child = (MessageNode) iterator.next();
            if (child.isAttribute()) {
                aSerializer.attribute(null, child.getName(), child.getValue());
            } else {
                elements.add(child);
            }
        }
        if (aNode.getValue() != null) {
            aSerializer.text(aNode.getValue());
        }
        for (Object element : elements) {
            writeNode(aSerializer, (MessageNode) element);
        }
        aSerializer.endTag(null, aNode.getName());
    }

    @Override
    public String serializeNode(MessageNode aNode) throws RestrictionException {
        if (aNode == null) {
            throw new RestrictionException("Cannot serialize a null node");
        }
        try {
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
            writeNode(serializer, aNode);
            serializer.endDocument();
            return writer.toString();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            throw new RestrictionException("Failed to serialize node " + aNode.getPath(), e);
        }
    }

    @Override
    public String serialize(AbstractMessage aMessage) throws RestrictionException {
        return serializeNode(aMessage.getRoot());
    }
}
