package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values of a model or view, kept in insertion order. It reads and writes a plain text form
 * of one key=value pair per line.
 */
public class PropertyStore {

    /**
     * The LinkedHashMap keeps insertion order, which toLineString and forEach follow. Putting a
     * new value under an existing key keeps that key's first position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public PropertyStore() {}

    public void set(final String key, final Object value) {
        this.values.put(key, value);
    }

    /** The value stored under key, or null. */
    public Object getObject(final String key) {
        return this.values.get(key);
    }

    /** The value stored under key as text, or null if there is none. */
    public String get(final String key) {
        final Object value = this.values.get(key);
        return value == null ? null : value.toString();
    }

    public String getProperty(final String key) {
        return this.get(key);
    }

    public boolean containsKey(final String key) {
        return this.values.containsKey(key);
    }

    /** Removes the value stored under key. */
    public void setKey(final String key) {
        this.values.remove(key);
    }

    public int size() {
        return this.values.size();
    }

    /**
     * Adds the key=value pairs of text, one per line. Lines without '=' are skipped; keys and
     * values are trimmed, and a later pair replaces an earlier one of the same key.
     */
    public void parseLines(final String text) {
        // The split accepts both \n and \r\n line ends and drops trailing empty lines. A null text
        // throws.
        for (final String line : text.split("\\r?\\n")) {
            final int eq = line.indexOf('=');
            // eq > 0 skips lines without '=' and lines that start with '='. Only the first '='
            // splits the line, so "a=b=c" stores "b=c" under "a".
            if (eq > 0) {
                // Parsed values are stored as strings, so writing with toLineString and reading
                // back with parseLines turns every value into text.
                this.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    /** The pairs as key=value lines in insertion order, each ended by a newline. */
    public String toLineString() {
        final StringBuilder sb = new StringBuilder();
        for (final Map.Entry<String, Object> e : this.values.entrySet()) {
            // A null value is written as the text null.
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }


    /** Runs the action on each key and value, in insertion order. */
    public void forEach(final java.util.function.BiConsumer<String, Object> action) {
        this.values.forEach(action);
    }

    /**
     * Adds the values an XML element holds: each of its attributes, and each child element without child elements
     * of its own, under its name with its trimmed text; a later value replaces an earlier one of the same name.
     */
    public void readXml(final org.w3c.dom.Element element) {
        if (element == null) {
            return;
        }
        final org.w3c.dom.NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            final org.w3c.dom.Node attribute = attributes.item(i);
            // Attributes are stored before children, so a child element with an attribute's name
            // replaces that attribute's value.
            this.values.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        final org.w3c.dom.NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final org.w3c.dom.Node child = children.item(i);
            // Text and comment nodes are skipped, and so is any element that has nested elements.
            if (child instanceof org.w3c.dom.Element childElement && !hasChildElements(childElement)) {
                this.values.put(childElement.getTagName(), childElement.getTextContent().trim());
            }
        }
    }

    private static boolean hasChildElements(final org.w3c.dom.Element element) {
        final org.w3c.dom.NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof org.w3c.dom.Element) {
                return true;
            }
        }
        return false;
    }
}
