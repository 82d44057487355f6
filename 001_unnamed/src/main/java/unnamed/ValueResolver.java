package unnamed;

/**
 * A named property of target objects: its value type, its smallest value as shown to the user, and how it may be
 * accessed and read on a target. The base of the property selectors, which also check and set values of type V.
 *
 * @param <P> the type of the target
 * @param <V> the type of the property's values
 */
public interface ValueResolver<P extends Bindable, V> {

    /** The property's name. */
    String name();

    /**
     * The property type of its values; getValue reads the value itself from the bound object.
     */
    PropertyType getValueType();

    /** The smallest value, as shown to the user. */
    LocalizedString localizedMinimum();

    /** The access level of the property on the target. */
    AccessLevel resolve(P target);

    /** The access level of the property on the bound object. */
    AccessLevel getAccessLevel(Binding binding);

    /** The property's value on the bound object. */
    Object getValue(Binding binding);
}
