package unnamed;

import java.util.LinkedHashMap;

/**
 * The named results of a computation (counts, fits, points, sizes), in the order they were put.
 */
public class ResultMap extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /** The result of the given name cast to the given type; null when absent or of another type. */
    public <T> T get(String name, Class<T> type) {
        Object value = get(name);
        // isInstance is false for null, so a missing name and a wrong type both give null.
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
