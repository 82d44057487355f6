package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Application wide registry of named values, in the order they were registered.
 */
public final class Registry {

    private static final Map<String, RegistryEntry> entries = new LinkedHashMap<>();

    private Registry() {
    }

    /** Registers value under key, replacing an earlier value of that key. */
    public static synchronized void register(String key, Object value) {
        // Replacing the value of an existing key keeps its first-registered place, because
        // LinkedHashMap doesn't reorder on put.
        entries.put(key, new RegistryEntry(key, value));
    }

    /** The registered entries, in the order they were first registered. */
    public static synchronized RegistryEntry[] getEntries() {
        // This returns a new array on each call, so changing it leaves the registry as it is.
        return entries.values().toArray(new RegistryEntry[0]);
    }
}
