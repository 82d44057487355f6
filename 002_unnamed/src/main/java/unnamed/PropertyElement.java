package unnamed;

import java.util.Collection;
import java.util.Date;
import java.util.stream.Stream;

/**
 * An element of the model tree that keeps named properties in a property store and shows values by attribute key
 * (the columns of the tables that list it). Subclasses say what they hold, how far they can be changed and what their
 * menu offers; an attribute they do not know comes from the property of the key's name.
 */
public abstract class PropertyElement implements Named {

    /** The property holding the element's description. */
    public static final String DESCRIPTION = "description";

    /**
     * Abstract again so each subclass must give its own name.
     */
    @Override
    public abstract String getName();

    public abstract Collection<MenuItem> getMenuItems(InputContext context);

    /** The attribute keys the element has values for. */
    public abstract Stream<PropertyKey> getAttributeKeys();

    /** How far the attribute can be changed, given the parameter of the asking view. */
    public abstract ComponentState2 getAttributeAccess(PropertyKey key, Object parameter);

    /** The value of the attribute: by default the property of the key's name, or null without one. */
    public Object getAttribute(PropertyKey key) {
        PropertyStore store = getProperties();
        // A null key or an element without a store answers null.
        if (key == null || store == null) {
            return null;
        }
        // Looked up by the key's name, so an attribute and its property share one name.
        return store.getObject(key.name());
    }

    /** Sets the attribute; false if the element does not take it. */
    public abstract boolean setAttribute(PropertyKey key, Object value, boolean isIrreversible);

    public abstract Object getProperty(String key, String... rest);

    /** The element's description, from its description property; empty without one. */
    public String getDescription() {
        PropertyStore store = getProperties();
        // Any stored value is shown through toString; a missing store or value gives an empty
        // string.
        Object value = store == null ? null : store.getObject(DESCRIPTION);
        return value == null ? "" : value.toString();
    }

    public abstract boolean isReadOnly();

    public abstract boolean isLocked();

    public abstract String getSource();

    public abstract String getSubtitle();

    public abstract String getTypeName();

    public abstract String getCreator();

    public abstract boolean applyState(boolean state, boolean recurse);

    public abstract void applyOptions(boolean options, boolean recurse);

    /**
     * May answer null; getAttribute and getDescription allow for that.
     */
    protected abstract PropertyStore getProperties();

    public abstract void putProperty(String key, Object value, boolean visible);

    public abstract void removeProperty(String key, boolean visible);

    public abstract long getSize();

    protected abstract boolean checkDate(Date date, boolean recurse);

    public abstract boolean checkOption(String key, boolean recurse);

    protected abstract boolean checkFlag(String key, boolean recurse);

    /** The changes made to the element, or null when none are kept. */
    protected abstract Cleanup getChangeSet();
}
