package app.message;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

import logging.FileLogger;
import response2.NodePathException;

/**
 * This class represents a node within a hierarchical object tree, as opposed to a DOM-based XML node.
 */
public class MessageNode implements Serializable, Cloneable {
    /**
     * The comparator holds no state, so one shared instance orders every node's children.
     */
    private static final NodeComparator COMPARATOR = new NodeComparator();

    /**
     * Strategy that we will use to order nodes alphabetically. Attribute names are prefixed with '@'.
     */
    private static class NodeComparator implements Comparator<MessageNode>, Serializable {
        @Override
        public int compare(MessageNode aFirst, MessageNode aSecond) {
            return compareNodes(aFirst, aSecond);
        }

        public int compareNodes(MessageNode aFirst, MessageNode aSecond) {
            String first = ((aFirst.attribute) ? "@" : "") + nameOf(aFirst);
            String second = ((aSecond.attribute) ? "@" : "") + nameOf(aSecond);
            // '@' sorts before every letter, so attributes come before sibling elements, e.g.
            // "@id" before "Name" and before "id". Only the name and the attribute flag decide
            // order, and neither changes after construction, so changing a value never disturbs a
            // TreeSet.
            int result = first.compareTo(second);
            // Sorted trees must never return a 0 result unless the objects are
            // identical!
            // If the names are same we will compare the identities of the objects
            // rather than the names only otherwise the sorted set will contain
            // only one of the two items having the same name.
            if (result == 0)
                result = aFirst.hashCode() - aSecond.hashCode();
            return result;
        }

    }

    /**
     * Special class for attribute nodes (key-value pairs).
     */
    public static class AttributeNode extends MessageNode {
        /**
         * Constructs a new attribute node.
         *
         * @param aParent The parent node.
         * @param aName The attribute's name.
         * @param aValue The attribute's non-null value.
         */
        public AttributeNode(MessageNode aParent, String aName, String aValue) {
            super(aParent, aName, true);
            if (aValue == null)
                throw new IllegalArgumentException("An attribute node must have a value!");
            if (aParent == null) {
                FileLogger.warn("MessageNode", "new AttributeNode(): parent == null, aName=" + aName + ", aValue=" + aValue);
            }
            FileLogger.verbose("MessageNode", "new AttributeNode(): " + (aParent == null ? "/@" : aParent.getPath() + " ## @") + aName + " ## " +
                    aValue);
            // The value is assigned directly rather than through setValue, which would remove an
            // attribute whose value is empty; an empty string is therefore kept here.
            value = aValue;
        }
    }

    private final String name;
    protected String value;
    /**
     * Ordered by COMPARATOR. setParent keeps this set and each child's parent field in step.
     */
    private final SortedSet children;
    private MessageNode parent;
    protected boolean attribute;

    /**
     * Appends the path and value of the node and of all its sub-nodes to the builder.
     *
     * @param aNode The node in process.
     * @param aBuilder The shared string builder.
     */
    private void appendTree(StringBuilder aBuilder, MessageNode aNode) {
        // Writes one line per node: two spaces, the full path and " ## value" when the value is
        // non-empty, e.g. "  /Message/@id ## 7". Children follow in sorted order.
        aBuilder.append("  ").append(aNode.getPath());
        if (!TextUtils.isEmpty(aNode.getValue()))
            aBuilder.append(" ## ").append(aNode.getValue());
        aBuilder.append("\n");

        Iterator iterator = aNode.getChildren().iterator();
        while (iterator.hasNext())
            appendTree(aBuilder, (MessageNode) iterator.next());
    }

    static String nameOf(MessageNode aFirst) {
        return aFirst.name;
    }

    /**
     * Recursively copies the given children under the given node.
     *
     * @param aNode The parent node.
     * @param aChildren The tree of children nodes.
     */
    private void addChildren(MessageNode aNode, SortedSet aChildren) {
        // Each constructor attaches the new child to aNode through setParent, so no explicit add
        // is needed. Attributes are rebuilt as AttributeNode so they keep their '@' flag.
        Iterator iterator = aChildren.iterator();
        while (iterator.hasNext()) {
            MessageNode child = (MessageNode) iterator.next();
            MessageNode newChild;
            if (child.isAttribute())
                newChild = new AttributeNode(aNode, child.getName(), child.getValue());
            else
                newChild = new MessageNode(aNode, child.getName(), child.getValue());
            addChildren(newChild, child.getChildren());
        }
    }

    private List filterChildren(SortedSet aChildren, String aToken, boolean aAttribute) {
        List result = new ArrayList();
        Iterator iterator = aChildren.iterator();
        while (iterator.hasNext()) {
            MessageNode item = (MessageNode) iterator.next();
            if ((item.isAttribute() == aAttribute) && item.getName().equals(aToken))
                result.add(item);
        }
        return result;
    }

    /**
     * The path is relative to this node. Only the first hit at each level is descended into.
     * Several hits are allowed only at the last token, e.g. "WiFi/Configuration" returns every
     * Configuration under the single WiFi. A leading '/' gives an empty first token, which matches
     * only a child with an empty name.
     */
    public List<MessageNode> findNodes(String aPath) {
        List result = new ArrayList();
        result.add(this);

        String[] tokens = aPath.split("/");
        for (int i = 0; i < tokens.length; ++i) {
            // startsWith has already matched, so replaceFirst strips exactly the leading '@'.
            String token = tokens[i].startsWith("@") ? tokens[i].replaceFirst("@", "") : tokens[i];
            result = filterChildren(((MessageNode) result.get(0)).getChildren(), token, tokens[i].startsWith("@"));

            if (result.size() > 1 && i < (tokens.length - 1)) {
                // We cannot have multiple items when the desired node path has not yet been exhausted.
                throw new NodePathException(tokens, i, getTopNode().toString());
            }
            if (result.isEmpty())
                break;
        }

        return result;
    }

    public MessageNode getParent() {
        return parent;
    }

    /**
     * Retrieves the entire path for this node.
     *
     * @return The full path from the root node.
     */
    public String getPath() {
        // Names are pushed from this node up to the root, then popped so the root comes first. An
        // attribute "id" under root "Message" gives "/Message/@id".
        Stack stack = new Stack();
        MessageNode node = this;
        do {
            stack.push(node.attribute ? "@" + node.name : node.name);
            node = node.parent;
        } while (node != null);

        StringBuilder builder = new StringBuilder();
        while (!stack.empty())
            builder.append('/').append((String) stack.pop());
        return builder.toString();
    }

    /**
     * Retrieves this node's top-most parent.
     *
     * @return The top-most parent.
     */
    public MessageNode getTopNode() {
        MessageNode result = this;
        while (result.getParent() != null)
            result = result.getParent();
        return result;
    }

    /**
     * Gets the value of the local sub-node or attribute sought for by a path.
     *
     * @param aPath The sub-node or attribute's local path.
     * @return The value or null if the node is not found.
     */
    public String getSubValue(String aPath) {
        // A missing node and a node holding null both return null. Ambiguous paths throw
        // NodePathException from findNode.
        String result = null;
        MessageNode node = findNode(aPath);
        if (node != null)
            result = node.getValue();
        return result;
    }

    public String getValue() {
        return value;
    }

    public boolean isAttribute() {
        return attribute;
    }

    /**
     * Remove this node from its parent. After calling this method, what remains of the node must only be properly garbage-collected.
     */
    public void remove() {
        // The node must have a parent; a detached node throws NullPointerException here.
        parent.getChildren().remove(this);
        parent = null;
    }

    /**
     * The copy is detached, with a null parent. Attribute copies carry no children.
     */
    public MessageNode copy() {
        MessageNode node;
        if (attribute) {
            node = new AttributeNode(null, name, value);
        } else {
            node = new MessageNode(null, name, value);
            addChildren(node, children);
        }
        return node;
    }

    /**
     * The node leaves its old parent's set before it joins the new one, so it is never in two
     * children sets at once. Passing null only detaches it.
     */
    public void setParent(MessageNode aNode) {
        if (parent != null) {
            parent.getChildren().remove(this);
        }
        if (aNode != null) {
            if (!aNode.children.contains(this)) {
                aNode.children.add(this);
            }
        }
        parent = aNode;
    }

    public boolean setSubNodeValue3(String aPath, Object aValue) {
        // Maps null to null; String.valueOf would otherwise store the text "null".
        return setSubNodeValue(aPath, aValue == null ? null : String.valueOf(aValue));
    }

    /**
     * Returns false only when the path is missing and the request is a null-valued attribute,
     * which addNode would reject with an exception. For an existing attribute, a null or empty
     * value removes it through setValue.
     */
    public boolean setSubNodeValue(String aPath, String aValue) {
        FileLogger.verbose("MessageNode", "setSubNodeValue(): " + getPath() + " ## " + aPath + (aValue == null ? "" : " ## " + aValue));

        boolean result = true;
        MessageNode node = findNode(aPath.startsWith("/") ? aPath.replaceFirst("/", "") : aPath);
        if (node == null) {
            // Determine if we are being asked to add an attribute with null value.
            String[] tokens = aPath.split("/");
            if ((aValue == null) && tokens[tokens.length - 1].startsWith("@")) {
                result = false;
            } else {
                addNode(aPath, aValue);
            }
        } else {
            node.setValue(aValue);
        }
        return result;
    }

    /**
     * An attribute is never left holding a null or empty value: it is removed from its parent
     * instead, so it needs a parent. Elements accept any value, null included.
     */
    public void setValue(String aValue) {
        if (TextUtils.isEmpty(aValue) && attribute)
            remove();
        else
            value = aValue;
    }

    /**
     * Always creates a new child, even when one with the same name exists; the comparator's
     * tie-break lets both stay in the set.
     */
    public MessageNode addChild(String aName) {
        return addNode(aName, null);
    }

    public MessageNode addChildWithValue(String aName, Object aValue) {
        return addNode(aName, aValue == null ? null : String.valueOf(aValue));
    }

    /**
     * Adds a new sub-node to this node given a local path and value. If the node does not already exist, it will be created. Value may be
     * null and be stored.
     *
     * @param aPath The path of the node, relative to this node.
     * @param aValue The value to store.
     * @return The node that has been created.
     */
    public MessageNode addNode(String aPath, String aValue) {
        // One leading '/' is stripped. Intermediate tokens reuse an existing node or create one,
        // and they may not be attributes. The last token is always created new. For example,
        // "A/B/@c" with "1" reuses or builds A and B, then adds attribute c="1".
        MessageNode result = null;

        String uri = aPath.startsWith("/") ? aPath.replaceFirst("/", "") : aPath;
        String[] tokens = uri.split("/");
        if ((aValue == null) && tokens[tokens.length - 1].startsWith("@")) {
            // An error. This is forbidden!
            throw new NodePathException(tokens, tokens.length - 1, "Attribute value is null!");
        }
        result = this;
        for (int i = 0; i < tokens.length - 1; ++i) {
            if (tokens[i].startsWith("@"))
                throw new NodePathException(tokens, i, getTopNode().toString());

            MessageNode temp = result.findNode(tokens[i]);
            if (temp == null) {
                temp = new MessageNode(result, tokens[i]);
            }
            result = temp;
        }

        String token = tokens[tokens.length - 1];
        result = (token.startsWith("@")) ? new AttributeNode(result, token.replaceFirst("@", ""), aValue) : new MessageNode(result,
                token, aValue);
        return result;
    }


    /**
     * True only for "1" or "true" in any case; "yes", "0", an empty value or a missing node all
     * give false.
     */
    public boolean getBoolean(String aPath) {
        String raw = getSubValue(aPath);
        return !TextUtils.isEmpty(raw) && ("1".equals(raw) || "true".equalsIgnoreCase(raw));
    }

    public SortedSet getChildren() {
        return children;
    }

    public Float getFloat(String aPath) {
        Float result = null;
        String raw = getSubValue(aPath);
        if (raw != null)
            result = Float.parseFloat(raw);
        return result;
    }

    /**
     * Missing gives null. A non-numeric value, or one with surrounding whitespace, makes
     * Integer.parseInt throw NumberFormatException.
     */
    public Integer getInteger(String aPath) {
        Integer result = null;
        String raw = getSubValue(aPath);
        if (raw != null)
            result = Integer.parseInt(raw);
        return result;
    }

    public Long getLong(String aPath) {
        Long result = null;
        String raw = getSubValue(aPath);
        if (raw != null)
            result = Long.parseLong(raw);
        return result;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        appendTree(builder, this);
        return builder.toString();
    }

    /**
     * At most one node. Several matches at the last token throw NodePathException instead of
     * picking one.
     */
    public MessageNode findNode(String aPath) {
        List hits = findNodes(aPath);
        if (hits.size() > 1) {
            // This would be an error. Something went wrong during parsing?
            String[] tokens = aPath.split("/");
            throw new NodePathException(tokens, tokens.length - 1, getTopNode().toString());
        }
        return hits.isEmpty() ? null : (MessageNode) hits.get(0);
    }

    /**
     * Ensure that a node having given path exists.
     *
     * @param aPath The path.
     * @param aCreate Whether to create the node if it is not found.
     * @return The node in question.
     */
    public MessageNode findOrAddNode(String aPath, boolean aCreate) {
        // With aCreate false, a missing node yields null.
        MessageNode node = findNode(aPath.startsWith("/") ? aPath.replaceFirst("/", "") : aPath);
        if (node == null && aCreate) {
            node = addNode(aPath, null);
        }
        return node;
    }

    /**
     * Constructs a new MessageNode.
     *
     * @param aParent The parent node, may be null.
     * @param aName The node's name.
     * @param aAttribute Whether the node is an attribute.
     */
    private MessageNode(MessageNode aParent, String aName, boolean aAttribute) {
        // Name and children are set before setParent, because adding this node to the parent's
        // TreeSet makes the comparator read the name.
        super();
        if (aName == null)
            throw new IllegalArgumentException("Node name cannot be null!");

        attribute = aAttribute;
        children = new TreeSet(COMPARATOR);
        name = aName;
        setParent(aParent);
    }

    public MessageNode(MessageNode aParent, String aName) {
        this(aParent, aName, false);
        FileLogger.verbose("MessageNode", "new MessageNode(): " + (aParent == null ? "/" : aParent.getPath() + " ## ") + aName);
    }

    public MessageNode(MessageNode aParent, String aName, String aValue) {
        this(aParent, aName, false);
        FileLogger.verbose("MessageNode", "new MessageNode(): " + (aParent == null ? "/" : aParent.getPath() + " ## ") + aName + (aValue == null ? ""
                : " ## " + aValue));
        // For element nodes setValue simply stores the value, null included.
        setValue(aValue);
    }

}
