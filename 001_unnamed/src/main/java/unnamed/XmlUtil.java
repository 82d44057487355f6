package unnamed;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reading and writing of DOM elements: child elements by tag name, their text and attributes.
 */
public final class XmlUtil {

    /** Tag of a child added without a name. */
    public static final String DEFAULT_CHILD_NAME = "value";

    private XmlUtil() {
    }

    /** The first child element of parent with the given tag name, or null. */
    public static Element getChild(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        // Only direct children are searched, in document order.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Tag names are compared exactly and case-sensitively. A null name never matches.
            if (n instanceof Element e && e.getTagName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** The trimmed text of the named child element, or null when there is no such child. */
    public static String getChildText(Element parent, String name) {
        Element child = getChild(parent, name);
        // getTextContent also takes in the text of nested elements.
        return child == null ? null : child.getTextContent().trim();
    }

    /** The trimmed text of the named child element, or null when there is no such child. */
    public static String getText(Element parent, String name) {
        // Same result as getChildText.
        return getChildText(parent, name);
    }

    /** The text of the named child element, or "" when there is no such child. */
    public static String childText(Element parent, String name) {
        Element child = getChild(parent, name);
        // Unlike getChildText, this text is not trimmed, and a missing child gives "".
        return child == null ? "" : child.getTextContent();
    }

    /** The named child's text as a number, or fallback when it is missing or not a number. */
    public static double getChildDouble(Element parent, String name, double fallback) {
        String text = getChildText(parent, name);
        // Text that is blank after trimming gives the fallback. parseDouble also accepts "NaN" and
        // "Infinity".
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The named child's text as an integer, or 0 when it is missing or not an integer. */
    public static int getChildInt(Element parent, String name) {
        String text = getChildText(parent, name);
        // A missing child, bad text, or a value beyond the int range all give 0, the same as a
        // real 0.
        if (text == null || text.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The attribute's value, or "" when it is not set. */
    public static String attribute(Element element, String name) {
        // DOM getAttribute gives "" for an absent attribute, so absent and empty look the same
        // here.
        return element.getAttribute(name);
    }

    /** The attribute's value, or null when it is not set. */
    public static String readAttribute(Element element, String name) {
        // Tells an absent attribute (null) apart from one set to "".
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /** The first element below root (root included) whose "id" attribute is id, or null. */
    public static Element findChildByAttribute(Element root, String id) {
        if (root == null) {
            return null;
        }
        // A null id never matches. The search is depth-first in document order, and its recursion
        // goes as deep as the tree.
        if (id != null && id.equals(root.getAttribute("id"))) {
            return root;
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                Element found = findChildByAttribute(e, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends to parent a new element with the given tag (DEFAULT_CHILD_NAME when empty) holding
     * text, and returns it.
     */
    public static Element addChildWithText(Element parent, String name, String text) {
        // A null name also gets DEFAULT_CHILD_NAME.
        String tag = name == null || name.isEmpty() ? DEFAULT_CHILD_NAME : name;
        Element child = parent.getOwnerDocument().createElement(tag);
        // Null or empty text leaves the new element without text.
        if (text != null && !text.isEmpty()) {
            child.setTextContent(text);
        }
        parent.appendChild(child);
        return child;
    }

    /** The nodes of the list, in order. */
    public static List<Node> toList(NodeList nodes) {
        // Copies the nodes so that later changes to a live NodeList do not change the result.
        List<Node> list = new ArrayList<>(nodes.getLength());
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add(nodes.item(i));
        }
        return list;
    }
}
