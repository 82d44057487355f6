/*
 * Wraps a NodeData as a tree and action item. Name, label, property and attribute reads delegate
 * to the data when it is an Entity2, and otherwise fall back to null, an empty string or
 * defaultName. Every instance shares one static menu provider, set up by the static initializer
 * and replaceable through setProvider.
 */
package unnamed;

import annotations.Dynamic;
import annotations.NonNull;

import java.util.List;
import java.util.function.Function;

public class PropertyHolder extends DataHolder implements ActionProvider, TreeItem {
    /**
     * A single static provider shared by every instance, so setProvider changes it for all holders
     * at once.
     */
    protected static @NonNull Function<MouseTarget, List<MenuEntry2>> provider;
    /**
     * The name getName returns when the data is not an Entity2.
     */
    private static final String defaultName;

    static {
        // decodes the obfuscated string constant
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 65;
                    break;
                case 5:
                    mask = 23;
                    break;
                default:
                    mask = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (105 ^ mask));
            i++;
        } while (i < chars.length);
        defaultName = new String(chars).intern();
        // Assigned during class initialization, so a provider exists before any instance can call
        // getProvider.
        provider = ActionProvider.createDefaultProvider();
    }

    public PropertyHolder(ParentNode parent) {
        super(parent);
    }

    public PropertyHolder(DocumentNode doc, NodeData obj) {
        this(doc);
        data = obj;
    }

    @Override
    public void setData(Object obj) {
        // A non-NodeData argument is ignored and the current data is kept, while null clears the
        // data.
        if (obj != null && !(obj instanceof NodeData)) {
            return;
        }
        data = (NodeData) obj;
    }

    @Override
    @Dynamic
    public Object getProperty(String key) {
        Entity2 node = getNode();
        if (node == null) {
            return null;
        }
        return node.getPropertyValue(key);
    }

    public static void setProvider(@NonNull Function<MouseTarget, List<MenuEntry2>> value) {
        PropertyHolder.provider = value;
    }

    @Override
    public @NonNull Function<MouseTarget, List<MenuEntry2>> getProvider() {
        return provider;
    }

    @Override
    @Dynamic
    public Object getAttribute(String key) {
        Entity2 node = getNode();
        if (node == null) {
            return null;
        }
        return node.getAttributeValue(key);
    }

    @Dynamic
    public String getName() {
        return data instanceof Entity2 ? (((Entity2) data).getName()) : defaultName;
    }

    /**
     * Returns null for null or non-Entity2 data, which getProperty, getAttribute and getLabel turn
     * into null or an empty string.
     */
    public Entity2 getNode() {
        if (!(data instanceof Entity2)) {
            return null;
        }
        return (Entity2) data;
    }

    @Dynamic
    public String getLabel() {
        Entity2 node = getNode();
        if (node == null) {
            return "";
        }
        return node.getLabel();
    }
}
