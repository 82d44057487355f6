package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of inspectable items: a bag of named property values that can be read, written and
 * listed, optionally read-only. The static side holds the shared diagnostics state: the logger,
 * the debug switches and a shared string table that callers set and test.
 */
public class Diagnostics implements Node3 {

    /** Logger for diagnostic messages. */
    public static final Logger registry = LogManager.getLogger(Diagnostics.class);

    /** System property that switches diagnostics on. */
    public static final String ENABLED_PROPERTY = "diagnostics.enabled";

    /** System property that switches debug output on. */
    public static final String DEBUG_PROPERTY = "diagnostics.debug";

    /**
     * Read once when the class loads. Later changes to the system property are not seen; only
     * setEnabled changes the switch.
     */
    private static volatile boolean enabled = Boolean.getBoolean(ENABLED_PROPERTY);

    private static volatile boolean debug = Boolean.getBoolean(DEBUG_PROPERTY);

    /**
     * Volatile, so a value set on one thread is seen by readers on other threads.
     */
    private static volatile int debugState = 1;

    /**
     * The shared string table. Set (an empty array) from the start: every reader tests it for null only to skip
     * a write that would switch some other shared flag, and those writes must not happen.
     */
    private static String[] table = new String[0];

    /**
     * Keeps insertion order, so describe and propertyKeys list keys in the order they were first
     * stored; replacing a value keeps its key's place.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    private boolean readOnly;

    // Switches

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    // Reporting

    /** The stack trace of the exception as text. */
    public static String stackTrace(Throwable ex) {
        StringWriter out = new StringWriter();
        // printStackTrace also writes the causes and suppressed exceptions, so the text holds the
        // whole chain.
        ex.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** Logs that an item was built without its path, with the caller's stack. */
    public static void missingPath() {
        // The exception is built only to carry the caller's stack into the log; it is never
        // thrown.
        registry.warn("path is missing", new IllegalStateException("path is missing"));
    }

    // The shared string table

    public static String[] current() {
        // Every getter of the table returns the same array object, so a change to its elements is
        // seen by every holder.
        return table;
    }

    public static String[] getCurrent() {
        return table;
    }

    public static String[] getInstance() {
        return table;
    }

    public static String[] getPending() {
        return table;
    }

    public static String[] getActive() {
        return table;
    }

    public static String[] getEntries() {
        return table;
    }

    public static String[] getStatus() {
        return table;
    }

    public static String[] getFlags() {
        return table;
    }

    public static String[] session() {
        return table;
    }

    public static String[] readData() {
        return table;
    }

    /**
     * Keeps the caller's array as given, without copying it. Every setter of the table below ends
     * here.
     */
    public static void setTable(String[] values) {
        table = values;
    }

    public static void report(String[] values) {
        setTable(values);
    }

    public static void record(String[] values) {
        setTable(values);
    }

    public static void log(String[] values) {
        setTable(values);
    }

    public static void run(String[] values) {
        setTable(values);
    }

    public static void check(String[] values) {
        setTable(values);
    }

    public static void process(String[] values) {
        setTable(values);
    }

    public static void update(String[] values) {
        setTable(values);
    }

    public static void writeData(String[] values) {
        setTable(values);
    }

    public static void setStrings(String[] values) {
        setTable(values);
    }

    public static void setNames(String[] values) {
        setTable(values);
    }

    public static void setTags(String[] values) {
        setTable(values);
    }

    public static void setFlags(String[] values) {
        setTable(values);
    }

    public static void setEntries(String[] values) {
        setTable(values);
    }

    public static String[] getCache() {
        return table;
    }

    public static String[] getCurrentContext() {
        return table;
    }

    public static String[] getData() {
        return table;
    }

    public static String[] getHandler() {
        return table;
    }

    public static String[] getLastError() {
        return table;
    }

    public static String[] getSession() {
        return table;
    }

    public static String[] getState() {
        return table;
    }

    public static String[] getTags() {
        return table;
    }

    public static String[] load() {
        return table;
    }

    public static void setCache(String[] values) {
        setTable(values);
    }

    public static void setDefaults(String[] values) {
        setTable(values);
    }

    public static void setMessageCache(String[] values) {
        setTable(values);
    }

    public static void setMessages(String[] values) {
        setTable(values);
    }

    public static void submit(String[] values) {
        setTable(values);
    }

    /**
     * The debug state read by the repaint manager; non-zero by default, under which it checks the stack bounds
     * before each element.
     */
    public static int getDebugState() {
        return debugState;
    }

    public static void setDebugState(int value) {
        debugState = value;
    }

    /** Logs the caller's stack while debugging is on. */
    public static void checkpoint() {
        // Tested first, so no Throwable and no stack capture happen while debugging is off.
        if (debug) {
            registry.debug("checkpoint", new Throwable("checkpoint"));
        }
    }

    // Properties

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** The value stored under key, or null. */
    public Object getProperty(String key) {
        // Also null when the key is stored with a null value, so a missing key and a stored null
        // cannot be told apart here.
        return properties.get(key);
    }

    public Object getProperty(PropertyKey key) {
        return getProperty(key.name());
    }

    /**
     * Stores value under key; false if the item is read-only or the value is unchanged. fire is
     * passed on to {@link #propertyChanged}.
     */
    public boolean setProperty(String key, Object value, boolean fire) {
        // A read-only item refuses every write, even one that would not change the value, and
        // fires nothing.
        if (readOnly) {
            return false;
        }
        // The put runs before the comparison, so an equal but distinct value still replaces the
        // stored object; only the event and the true result are skipped.
        Object old = properties.put(key, value);
        // Null stored under a new key returns false, yet the key is still added and then shows in
        // propertyKeys and describe.
        if (Objects.equals(old, value)) {
            return false;
        }
        if (fire) {
            propertyChanged(key, old, value);
        }
        return true;
    }

    public boolean setProperty(PropertyKey key, Object value, boolean fire) {
        return setProperty(key.name(), value, fire);
    }

    /** Called after a property changed when the setter was asked to fire; subclasses react here. */
    protected void propertyChanged(String key, Object oldValue, Object newValue) {
        // The message text is built only while debugging is on.
        if (debug) {
            registry.debug(key + ": " + oldValue + " -> " + newValue);
        }
    }

    /** The value of the property as text; empty for none. */
    public String getPropertyText(PropertyKey key) {
        // Null, whether the key is absent or stores null, gives the empty string.
        return Objects.toString(getProperty(key), "");
    }

    /** The keys of the stored properties. */
    public Stream<PropertyKey> propertyKeys() {
        // Each stored name is wrapped in a new StringType on every call.
        return properties.keySet().stream().map(StringType::new);
    }

    /** The keys of the stored properties, as a tree node offers them. */
    public Stream<PropertyKey> stream() {
        return propertyKeys();
    }

    /** The item's label (its kind when it has none) and its properties as name=value. */
    public String describe() {
        // With no label, the class name is used instead: a plain item holding a=1 and then b=2
        // describes as "Diagnostics a=1 b=2".
        StringBuilder text = new StringBuilder(label != null ? label : getClass().getSimpleName());
        properties.forEach((key, value) -> text.append(' ').append(key).append('=').append(value));
        return text.toString();
    }

    /** The value stored under the name (the options are not used by a plain item); null if none. */
    public Object call(String name, String... options) {
        return getProperty(name);
    }

    /** Copies the property values and the read-only flag of other into this item. */
    public void copyValuesFrom(Diagnostics other) {
        // A null source leaves this item untouched. The copy ignores this item's read-only flag
        // and fires no change events.
        if (other != null) {
            // Cleared first, so keys that other lacks do not survive the copy.
            properties.clear();
            properties.putAll(other.properties);
            readOnly = other.readOnly;
        }
    }

    /**
     * Neither marked nor label is copied by copyValuesFrom.
     */
    private boolean marked;

    private String label;

    /** Tells the listeners (see {@link #propertyChanged}) that the property changed from oldValue to its current value. */
    protected void firePropertyChanged(PropertyKey key, Object oldValue) {
        // Reads the value now stored, so call this only after the new value is in place.
        propertyChanged(key.name(), oldValue, getProperty(key));
    }

    /** How the property may be offered for the given value: by default as the item allows. */
    public AccessLevel getAccessLevel(PropertyKey key, Object value) {
        // value is ignored here; every key gets the item's default access.
        return getDefaultAccessLevel();
    }

    /** Read-only items offer their properties read-only, the others for editing. */
    public AccessLevel getDefaultAccessLevel() {
        return readOnly ? AccessLevel.READ_ONLY : AccessLevel.ENABLED;
    }

    /** True once the item was marked as changed. */
    public boolean isMarked() {
        return marked;
    }

    public void markChanged(boolean changed) {
        marked = changed;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** True when the menu group holds entries that belong to this item. */
    public boolean matches(ItemGroup group) {
        return matchesNode(group, this);
    }

    /** True when node is one of the owners of the group's entries. */
    protected static boolean matchesNode(ItemGroup group, Object node) {
        // A null group or a null node never matches.
        return group != null && node != null && group.getOwners().contains(node);
    }
}
