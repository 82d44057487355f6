package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * What an entry of the entry table stands for: its element type and name, the entry itself, and the items gathered
 * for it from the entries of the same file.
 */
public class EntryInfo {

    private final ElementType4 type;
    private final String name;
    private final Style2 entry;
    private final List<Object> items = new ArrayList<>();

    public EntryInfo(ElementType4 type, String name) {
        // Without an entry, getDefaultValue, getPath and getSource all return null.
        this(type, name, null);
    }

    public EntryInfo(ElementType4 type, String name, Style2 entry) {
        this.type = type;
        this.name = name;
        this.entry = entry;
    }

    /** The entry this stands for, or null. */
    public Style2 getDefaultValue() {
        return entry;
    }

    /** The path of the entry's file, or null without an entry. */
    public Path getPath() {
        return entry == null ? null : entry.getPath();
    }

    /** The configuration the entry was recorded under, or null. */
    public AppConfig getSource() {
        return entry == null ? null : entry.getConfig();
    }

    /** The items gathered for the entry. */
    public List<Object> getItems() {
        // This is a read-only view. Items change only through addItems and refresh.
        return Collections.unmodifiableList(items);
    }

    /** Adds the items; with distinct set, only the ones not gathered yet. */
    public void addItems(Collection<?> more, boolean distinct) {
        for (Object item : more) {
            // The check runs against the growing list, so duplicates inside the argument are
            // dropped as well. Each check is a linear equals scan.
            if (!distinct || !items.contains(item)) {
                items.add(item);
            }
        }
    }

    /** Forgets the items gathered so far; they are gathered again from the entries of the file. */
    public void refresh() {
        // This only empties the list. Gathering again is up to the caller.
        items.clear();
    }

    public ElementType4 getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
