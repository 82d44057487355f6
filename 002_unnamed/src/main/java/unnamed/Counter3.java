package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group of named setting values that settings read and store by key, possibly read-only; and the program-wide
 * pass counter that guarded code reads and bumps.
 */
public class Counter3 implements CheckRuleFactory {

    /** The program-wide pass counter. */
    private static int shared;

    /** The pass value of {@link #getValue()}. */
    private static int passValue = 1;

    /**
     * LinkedHashMap keeps keys in first-store order, which getValues shows.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    private boolean readOnly;

    public Counter3() {
    }

    public Counter3(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** The value stored under {@code key}, or null. */
    public Object lookup(String key) {
        return values.get(key);
    }

    /**
     * Stores {@code value} under {@code key} unless the group is read-only; returns whether the stored value
     * changed. With {@code assertChanged} an unchanged value is reported as an error.
     */
    public boolean store(String key, Object value, boolean assertChanged) {
        // A read-only group reports false even when the value equals the stored one.
        if (readOnly) {
            return false;
        }
        Object old = values.put(key, value);
        // Storing null where nothing is stored counts as unchanged. Storing null over a value
        // counts as changed.
        boolean changed = old == null ? value != null : !old.equals(value);
        // The new value is already stored when this throws.
        if (assertChanged && !changed) {
            throw new IllegalStateException("value of " + key + " did not change");
        }
        return changed;
    }

    /** The value stored under the setting's key, as text; empty if none is stored. */
    @Override
    public String getHeader(Setting setting) {
        Object value = lookup(setting.getKey());
        return value == null ? "" : value.toString();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** The stored values by key, read-only. */
    public Map<String, Object> getValues() {
        // A live view: it reflects later stores.
        return Collections.unmodifiableMap(values);
    }

    public static synchronized int getCount() {
        return shared;
    }

    public static synchronized void setCount(int count) {
        shared = count;
    }

    /**
     * The pass value read by the unit dialog; non-zero unless changed (its reader then leaves the dialog mode
     * table alone). Kept apart from {@link #getCount()}, whose readers disagree on the value they need.
     */
    public static int getValue() {
        // Starts at 1, while the shared count starts at 0.
        return passValue;
    }

    public static void setValue(int value) {
        passValue = value;
    }
}
