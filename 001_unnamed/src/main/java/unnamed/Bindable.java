package unnamed;

/**
 * Marks an object whose properties can be bound to editors and observed by key. The keys
 * below are shared by all such objects.
 */
public interface Bindable {

    /** The value of a bound property editor. */
    PropertyKey VALUE_KEY = new StringType("VALUE");

    /** Whether a bound component is enabled. */
    PropertyKey ENABLED_KEY = new StringType("ENABLED");

    /** The group a bound item belongs to. */
    PropertyKey GROUP = new StringType("GROUP");

    /** No property. */
    PropertyKey NONE = PropertyKey.NONE;
}
