package app.layer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The entries that mode layers are shown through, one of them current. Each entry has a blend mode of its own
 * and tells the mode it shows a given layer with; a mode layer is active while the current entry's mode is its own.
 */
public final class LayerRegistry {

    /** An entry of the registry. */
    public interface Entry {

        /** The blend mode of the entry. */
        BlendMode getMode();

        /** The blend mode the entry shows the layer with. */
        BlendMode modeFor(ModeLayer layer);
    }

    private static final LayerRegistry instance = new LayerRegistry();

    /**
     * Guarded by the registry's lock; every method that touches it is synchronized.
     */
    private final List<Entry> entries = new ArrayList<>();

    private Entry current;

    private LayerRegistry() {
    }

    public static LayerRegistry getInstance() {
        return instance;
    }

    /** The entries, in the order they were added. */
    public synchronized List<Entry> getEntries() {
        // A copy, so callers can iterate while entries are added or removed.
        return Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public synchronized void addEntry(Entry entry) {
        entries.add(Objects.requireNonNull(entry));
        // The first entry added becomes current.
        if (current == null) {
            current = entry;
        }
    }

    public synchronized void removeEntry(Entry entry) {
        entries.remove(entry);
        if (current == entry) {
            // Removing the current entry falls back to the first one left, or null when none is.
            current = entries.isEmpty() ? null : entries.get(0);
        }
    }

    /** The current entry; null while there is none. */
    public synchronized Entry getCurrent() {
        return current;
    }

    /** Makes the entry, which is added when it isn't yet, the current one. */
    public synchronized void setCurrent(Entry entry) {
        // Null clears the current entry without removing any; an entry already listed isn't added
        // twice.
        if (entry != null && !entries.contains(entry)) {
            entries.add(entry);
        }
        current = entry;
    }
}
