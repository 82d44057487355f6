package app.layer;

import unnamed.Item5;
import unnamed.PropertyMap;

/** Shared state of the layer styles: the flags set for the session; null until set. */
public final class ResourceUtil {

    /**
     * Stored as the array given, so changes to that array show here.
     */
    private static String[] flags;

    private ResourceUtil() {
    }

    public static String[] getFlags() {
        return flags;
    }

    public static void setFlags(String[] values) {
        flags = values;
    }

    /**
     * The settings the layer of the given name keeps on the item: a property map stored there under the layer's name,
     * or one read from the text stored there; null if the item keeps none for the layer.
     */
    public static PropertyMap getProperties(Item5 item, String layerName) {
        // A null item or layer name gives null.
        Object value = item == null || layerName == null ? null : item.getProperty(layerName);
        if (value instanceof PropertyMap map) {
            return map;
        }
        // Blank text gives null, not an empty map; text is parsed into a new map on each call.
        return value instanceof String text && !text.isBlank() ? new PropertyMap(text) : null;
    }
}
