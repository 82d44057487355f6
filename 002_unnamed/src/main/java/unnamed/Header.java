package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values written at the head of an output file, in the order they were put.
 */
public class Header {

    /**
     * LinkedHashMap keeps insertion order; putting a key again replaces its value but keeps its
     * first position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** The values by name, in the order they were put. */
    public Map<String, Object> getValues() {
        // A read-only view, so later puts show through it.
        return Collections.unmodifiableMap(values);
    }
}
