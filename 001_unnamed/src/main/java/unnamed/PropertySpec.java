package unnamed;

/**
 * One property of a bindable object as a property editor sees it: the object, the key of the
 * property and the access the user has to it.
 */
public interface PropertySpec {

    /** The object the property belongs to. */
    Bindable getBindable();

    PropertyKey getKey();

    AccessLevel getAccessLevel();

    /** The name shown for the property, or null to show its key's name. */
    LocalizedString getLabel();

    /** The description shown as the editor's tool tip, or null to show its key's name. */
    LocalizedString getDescription();

    /** The kind of value, as the key says. */
    default PropertyType getType() {
        // The type always comes from the key, so a null key throws NullPointerException here. No
        // type is stored apart from the key.
        return getKey().getType();
    }

    default PropertyType getPropertyType() {
        return getType();
    }
}
