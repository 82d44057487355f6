package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The store of a project: the values stored with it by name, the keys (machine fingerprints,
 * domains) it was bound to, and the ids of the sessions it keeps. A project opens only with a key
 * its store accepts.
 */
public class StoredValue {

    /**
     * A linked set: repeated keys collapse to one, and the order they were given in is kept.
     */
    private final Set<String> acceptedKeys = new LinkedHashSet<>();
    private final List<String> sessionIds = new ArrayList<>();
    private final Map<String, String> values = new LinkedHashMap<>();

    /**
     * Both collections are copied, so later changes to them don't reach the store; a null
     * collection throws.
     */
    public StoredValue(Collection<String> acceptedKeys, Collection<String> sessionIds) {
        this.acceptedKeys.addAll(acceptedKeys);
        this.sessionIds.addAll(sessionIds);
    }

    /** {@code true} if the store was bound to the key. */
    public boolean acceptsKey(String key) {
        // A null key is never accepted, even if null was among the keys given.
        return key != null && acceptedKeys.contains(key);
    }

    public List<String> getSessionIds() {
        // A read-only view; it still shows session ids only as given when the store was made.
        return Collections.unmodifiableList(sessionIds);
    }

    /** The value stored under the name, or {@code null}. */
    public String get(String name) {
        return values.get(name);
    }

    public void put(String name, String value) {
        values.put(name, value);
    }
}
