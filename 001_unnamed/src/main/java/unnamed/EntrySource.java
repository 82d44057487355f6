package unnamed;

import java.util.Map;

/**
 * A source of key and value pairs.
 */
public interface EntrySource {

    /** the pairs, in the source's order */
    Iterable<Map.Entry<Object, Object>> entries();
}
