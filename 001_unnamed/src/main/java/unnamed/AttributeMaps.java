package unnamed;

import java.util.Map;

/**
 * Helpers for the attribute maps that objects show in their property tables (key to text).
 */
public final class AttributeMaps {

    private AttributeMaps() {
    }

    /** Puts the number as text under the key. */
    public static void put(Object key, double value, Map<Object, Object> attributes) {
        // Stored as Java's text form of the number: 2.5 gives "2.5", 1e7 gives "1.0E7".
        attributes.put(key, String.valueOf(value));
    }
}
