package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that a tree model passes to its listeners with a node event, such as the model and
 * the session.
 */
public class TreeEventArgs {

    private final Map<String, Object> values = new HashMap<>();

    public void putValue(String name, Object value) {
        // A later value under the same name replaces the earlier one; null values are kept too.
        values.put(name, value);
    }

    /** The value stored under name, or null. */
    public Object getValue(String name) {
        // A null result can't tell a missing name from a null value.
        return values.get(name);
    }
}
