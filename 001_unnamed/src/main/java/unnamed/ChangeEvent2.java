package unnamed;

import java.util.EventObject;

/**
 * A change of an item in a model: what changed ({@link ChangeType}), the item and its key, the new value, the
 * target the change is meant for, and whether it is the last of a series and has been handled.
 *
 * <p>The item, key, value, entity and configuration are returned as the type the caller expects.
 */
public class ChangeEvent2 extends EventObject {

    private static final long serialVersionUID = 1L;

    /** Diagnostics recorded by the change handlers; null while diagnostics are off. */
    private static volatile Diagnostics[] diagnostics;

    private final ChangeType type;

    private final Object item;

    private final Object key;

    private final Object value;

    private final Object target;

    private final Object config;

    private final boolean last;

    private boolean handled;

    public ChangeEvent2(Object source, ChangeType type, Object item) {
        // A single change has no key, value, target or config, and it ends its own series.
        this(source, type, item, null, null, null, null, true);
    }

    public ChangeEvent2(Object source, ChangeType type, Object item, Object key, Object value, Object target,
            Object config, boolean last) {
        super(source);
        this.type = type;
        this.item = item;
        this.key = key;
        this.value = value;
        this.target = target;
        this.config = config;
        this.last = last;
    }

    public ChangeType getType() {
        return type;
    }

    /**
     * This is the same field as getType.
     */
    public ChangeType getChangeType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <T> T getItem() {
        // The cast is unchecked: a wrong T only fails, as a ClassCastException, where the caller
        // assigns the result.
        return (T) item;
    }

    /** The changed item as an entity. */
    @SuppressWarnings("unchecked")
    public <T> T getEntity() {
        // This returns the same field as getItem.
        return (T) item;
    }

    @SuppressWarnings("unchecked")
    public <T> T getKey() {
        return (T) key;
    }

    /** The item's key, which identifies it. */
    public Object getId() {
        // This returns the same field as getKey, untyped.
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        return (T) value;
    }

    public Object getTarget() {
        return target;
    }

    @SuppressWarnings("unchecked")
    public <T> T getConfig() {
        return (T) config;
    }

    /** True for the last event of a series of changes. */
    public boolean isFinal() {
        return last;
    }

    public boolean isHandled() {
        return handled;
    }

    /**
     * The handled flag is the only state of the event that can change.
     */
    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public static Diagnostics[] getDiagnostics() {
        return diagnostics;
    }

    public static void setDiagnostics(Diagnostics[] value) {
        diagnostics = value;
    }
}
