package unnamed;

/**
 * Key-value store kept by models, nodes and tasks for their attributes and settings: a
 * PropertyMap with string-keyed reads and removal under the names its holders use.
 */
public class PropertyBag extends PropertyMap {

    public PropertyBag() {
        super();
    }

    public PropertyBag(final PropertyMap other) {
        super(other);
    }

    /** The value stored under key, or null. */
    public Object getObject(final String key) {
        return this.values.get(key);
    }

    /** The value stored under key as text, or null if there is none. */
    public String getProperty(final String key) {
        final Object value = this.values.get(key);
        // A missing key gives null, never the text "null".
        return value == null ? null : value.toString();
    }

    /** Removes the value stored under key and its annotation. */
    public void addItem(final String key) {
        // Drops the annotation too, so no annotation is left behind for a key whose value is gone.
        this.values.remove(key);
        this.annotations.remove(key);
    }
}
