package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event of the calendar, tree and item models: its source and the named values that describe it (the session,
 * the entry, the old and new values...).
 */
public class CalendarEvent {

    private final Object source;

    /**
     * Insertion order is kept, so toString lists values in the order they were put; putting a key
     * again keeps its first position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CalendarEvent() {
        this(null);
    }

    public CalendarEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    /** Sets the value named {@code key}; returns this event. */
    public CalendarEvent put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /** The value named {@code key}, or null. */
    public Object get(String key) {
        return values.get(key);
    }

    /**
     * getValue and getAttribute are plain aliases of get.
     */
    public Object getValue(String key) {
        return get(key);
    }

    public Object getAttribute(String key) {
        return get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    /** The values by name, read-only. */
    public Map<String, Object> getValues() {
        // A read-only view, not a copy: later put calls show through it.
        return Collections.unmodifiableMap(values);
    }

    @Override
    public String toString() {
        return "CalendarEvent" + values;
    }
}
