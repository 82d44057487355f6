/*
 * Static helpers for reading, querying and writing W3C DOM documents. Files, streams, strings and
 * text resources are parsed with external entities and external DTD loading switched off, and
 * elements are queried by tag name or built up by appending children and text. Log messages and a
 * few fixed names come from the strings array filled by a static initializer. A static
 * stringTable, null until set, is shared by every caller: saveDocument can install one after a
 * failure when Counters reports a nonzero count, and while it is non-null it alters the loops in
 * removeEmptyTextNodes and getTagNames, the warning path of getTagTextOrWarn and the counting in
 * findChildByName.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.core.TextResource;

public class XmlUtils
{
    /**
     * Per-instance holder; none of the static helpers read it.
     */
    private Element element = null;
    /**
     * Shared by all callers; the helpers only test it for null, never read its contents.
     */
    private static String[] stringTable;

    public void setElement(Element e){element=e;}
    public Element getElement(){return element;}



    public static boolean saveDocument(final File filename, final Document doc, final boolean indent)
    {
        try (FileOutputStream fos = new FileOutputStream(filename))
        {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            // Sets the output property named by strings[4] to one of two table values chosen by
            // indent; try-with-resources closes the file even when transform fails.
            transformer.setOutputProperty(strings[4], indent ? strings[2] : strings[6]);
            transformer.transform(new DOMSource(doc), new StreamResult(fos));

            return true;
        }
        catch (TransformerException | TransformerFactoryConfigurationError | IOException e)
        {
            Log.logger.error(strings[0] + filename.getName());
            Log.logger.error(Log.getStackTrace(e));
            // A failure while Counters is nonzero installs a one-slot table, switching on the
            // stringTable branches in the other helpers for all later calls.
            if (Counters.getCount() != 0)
                setStringTable(new String[1]);
        }

        return false;
    }

    public static String getAttribute(Element element, String string)
    {
        return element.getAttribute(string);
    }

    public static Document loadDocument(final File filename)
    {
        try (InputStream inputStream = new FileInputStream(filename))
        {
            // Any failure opening or parsing is logged with the file name and yields null, so
            // callers must check for null.
            return parseStream(inputStream);
        }
        catch (Exception e)
        {
            Log.logger.error(strings[1] + filename.getName());
            Log.logger.error(Log.getStackTrace(e));
        }

        return null;
    }

    public static Document parseStream(final InputStream inputStream)
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // These three features stop the parser from fetching external entities or an external
            // DTD.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inputStream);

            // normalize merges adjacent text nodes and drops empty ones, so the first-child read
            // in getTagTextOrWarn sees the whole text of a simple element.
            doc.normalize();

            return doc;
        } catch (Exception e)
        {
            Log.logger.error(strings[7]);
            Log.logger.error(Log.getStackTrace(e));
            // Every failure, including a feature the factory rejects, ends here with null.
            return null;
        }
    }

    public static Document parseString(String xml)
    {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Same feature settings as parseStream, but the XML comes from a StringReader wrapped
            // in an InputSource.
            Document doc = dbf
                    .newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            doc.normalize();
            return doc;
        } catch (Exception e)
        {
            Log.logger.error(strings[5]);
            Log.logger.error(Log.getStackTrace(e));
            return null;
        }
    }

    public static Document parseSource(TextResource textResource)
    {
        try
        {
            // parseStream catches and logs its own errors, so this catch only handles failures
            // from openStream.
            return parseStream(textResource.openStream());
        } catch (Exception e)
        {
            Log.logger.error(strings[7]);
            Log.logger.error(Log.getStackTrace(e));
            return null;
        }
    }

    public static boolean getBooleanAttribute(final Element element, String attributeName, boolean defaultValue)
    {
        String attr = getAttribute(element, attributeName);
        // DOM's getAttribute returns an empty string for an absent attribute; whenever
        // CollectionUtil.isEmpty reports the value empty, defaultValue is returned.
        if(CollectionUtil.isEmpty(attr))
            return defaultValue;

        attr = attr.trim();
        // After trimming, the value is true if it equals strings[3] ignoring case or is now empty;
        // any other text gives false rather than defaultValue.
        return attr.equalsIgnoreCase(strings[3]) || attr.equals("");
    }

    public static String getTagText(Element element, String name)
    {
        return getTagTextOrWarn(element, name, false);
    }

    public static String getTagTextOrWarn(Element element, String tagName, boolean warn)
    {
        String[] stringTable = getStringTable();
        // getElementsByTagName searches all descendants in document order, not just direct
        // children, so the first match may sit deep in the tree.
        final NodeList nodeList = element.getElementsByTagName(tagName);
        if(nodeList==null || nodeList.getLength()==0)
        {
            if(!warn)
                return null;

            // With warn set, a missing tag is logged by name, and null is returned while
            // stringTable is null.
            Log.logger.warn(strings[8] + tagName);
            if(stringTable==null)
                return null;
        }

        // Only the first child node's value is returned: for <a>text</a> that is "text", while a
        // first child that is an element gives null, its DOM node value.
        Element e = (Element) nodeList.item(0);
        if(e.getFirstChild()==null)
            return null;

        return e.getFirstChild().getNodeValue();
    }

    public static int getTagInt(final Element element, String name)
    {
        // A missing tag hands null text to ColorParser.parseOrDefault, with 0 as the fallback it
        // is given.
        return ColorParser.parseOrDefault(getTagText(element, name), Integer.valueOf(0)).intValue();
    }


    public static long getTagLong(Element element, String name)
    {
        // Long.parseLong throws NumberFormatException for a missing tag (null text) or non-numeric
        // text; there is no default.
        return Long.parseLong(getTagText(element, name));
    }

    public static NodeList getTagNodes(Element element, String name)
    {
        return element.getElementsByTagName(name);
    }

    public static Element getFirstTag(Element element, String name)
    {
        // Matches any descendant, like getTagTextOrWarn; null when nothing matches.
        NodeList nodeList = element.getElementsByTagName(name);
        if(nodeList==null || nodeList.getLength()==0)
            return null;

        return (Element) nodeList.item(0);
    }

    public static Element findChildByName(Element parent, String name)
    {
        String[] stringTable = getStringTable();
        // Unlike getFirstTag, only direct children are examined, matched on the attribute named by
        // strings[10] rather than tag name; findAny gives some match or null.
        Element found = wrapNodes(parent.getChildNodes())
                .elements()
                .filter(element -> attributeEquals(element, strings[10], name))
                .findAny()
                .orElse(null);
        // Each lookup made while stringTable is set adds one to the shared Counters count.
        if(stringTable!=null)
            Counters.setCount(Counters.getCount() + 1);
        return found;
    }

    private static boolean attributeEquals(Element element, String attributeName, String value)
    {
        return CollectionUtil.areEqual((Object)value, (Object)element.getAttribute(attributeName));
    }

    public static Element appendTextElement(Element parent, String name, String value)
    {
        Element child = appendElement(parent, name);
        appendText(child, value);
        return child;
    }

    public static Element appendElement(Element parent, String name)
    {
        // The child must be created by the parent's owner document before DOM lets it be appended
        // there.
        Element child = parent.getOwnerDocument().createElement(name);
        parent.appendChild(child);
        return child;
    }


    public static void appendCData(Element document, String data)
    {
        // Any element works; the CDATA section goes after its existing children.
        document.appendChild(document.getOwnerDocument().createCDATASection(data));
    }

    public static void appendText(Element document, String value)
    {
        document.appendChild(document.getOwnerDocument().createTextNode(value));
    }


    public static double getTagDouble(Element listEntry, String tagName, double defaultValue)
    {
        String text = getTagText(listEntry, tagName);
        if(text!=null)
        {
            // NaN marks a fallback: whenever parseOrDefault returns NaN, whether its given default
            // or text that parses to NaN, defaultValue is returned instead, as for a missing tag.
            double d = ColorParser.parseOrDefault(text, Double.valueOf(Double.NaN)).doubleValue();
            if(Double.isNaN(d))
                return defaultValue;
            return d;
        }

        return defaultValue;
    }

    public static void removeEmptyTextNodes(Node node)
    {

        String[] stringTable = getStringTable();
        final NodeList nodeList = node.getChildNodes();
        // with a string table set, the first child is visited before the bound is checked
        for (int i = 0; (i == 0 && stringTable!=null) || i < nodeList.getLength(); i++)
        {
            // Depth-first walk: a text node with a null value is detached from its parent and the
            // list is logged; other children are recursed into.
            if(nodeList.item(i).getNodeType()==Node.TEXT_NODE && nodeList.item(i).getNodeValue()==null)
            {
                nodeList.item(i).getParentNode().removeChild(nodeList.item(i));
                Log.logger.error(strings[9] + nodeList.toString());
                if(stringTable!=null)
                    removeEmptyTextNodes(nodeList.item(i));
            } else
            {
                removeEmptyTextNodes(nodeList.item(i));
            }
        }
    }

    public static Collection<String> getChildTagNames(Element parent)
    {
        // Delegates with an empty tag name; which elements that selects is up to the DOM
        // implementation's getElementsByTagName.
        return getTagNames(parent, "");
    }

    public static Collection<String> getTagNames(Element parent, String tag)
    {
        String[] stringTable = getStringTable();
        Collection<String> tags = new ArrayList<>();
        // A null parent or null node list gives an empty modifiable list rather than null.
        if(parent==null)
            return tags;

        NodeList nl = getTagNodes(parent, tag);
        if(nl==null)
            return tags;

        // with a string table set, the first node is visited before the bound is checked
        for (int i = 0; (i == 0 && stringTable!=null) || i < nl.getLength(); i++)
        {
            Element element = (Element)nl.item(i);
            String tagName = element.getTagName();
            // Names are kept in document order with duplicates, e.g. two <item> descendants give
            // [item, item].
            tags.add(tagName);
        }

        return tags;
    }

    public static List<Node> toList(NodeList n)
    {
        // An empty list maps to the shared immutable Collections.emptyList(); otherwise the
        // NodeList is wrapped in a NodeListAdapter.
        return CollectionUtil.isEmptyList(n) ?  Collections.emptyList() : new NodeListAdapter(n);
    }

    static NodeListAdapter wrapNodes(NodeList parent)
    {
        // Always a NodeListAdapter, even when empty, so callers such as findChildByName can call
        // elements() on it.
        return CollectionUtil.isEmptyList(parent) ? new NodeListAdapter() : new NodeListAdapter(parent);
    }

    // Decodes the packed string table: two blocks of length-prefixed chunks, each block with its own key
    static {
        // Eleven slots; the helpers read indexes 0 to 10.
        String[] decoded = new String[11];
        int count = 0;
        // Class loading starts with no string table installed.
        setStringTable(null);
        String packed = "";
        int length = packed.length();
        char chunkLength = 27;
        int position = -1;
        int key = 93;
        boolean lastBlock = false;
        while (true) {
            position++;
            // Each chunk is chunkLength chars; the pre-increment skips the length char that
            // precedes every chunk after the first.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                // Each char is XORed with key ^ mask, the mask cycling through seven values by
                // index mod 7; each block has its own key.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // Another chunk follows, and the char right after this one gives its length.
            if (position < length) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            // First block done: switch to the second block with its own first chunk length and
            // key; the loop ends after that block.
            packed = "";
            length = packed.length();
            chunkLength = '$';
            position = -1;
            key = 60;
            lastBlock = true;
        }
        strings = decoded;
    }
    /**
     * Filled once by the static initializer; each index has one fixed use in the helpers.
     */
    private static final String[] strings;

    /**
     * Replaces the table for every caller; passing null turns the stringTable branches off again.
     */
    public static void setStringTable(String[] stringTable)
    {
        XmlUtils.stringTable = stringTable;
    }

    public static String[] getStringTable()
    {
        return stringTable;
    }

    /** Text of the first descendant tag of that name, or null when there is none. */
    public static String findString(Element element, String name)
    {
        return getTagText(element, name);
    }

    /** Text of the first descendant tag of that name; a missing tag is logged and gives null. */
    public static String getString(Element element, String name)
    {
        return getTagTextOrWarn(element, name, true);
    }
}
