package unnamed;

/**
 * Tells how a property may be accessed on a target object: the base of the property selectors, which also check and
 * set values of type V.
 *
 * @param <P> the type of the target
 * @param <V> the type of the property's values
 */
public interface ValueResolver<P extends Bindable, V> {

    /** The access level of the property on the target. */
    AccessLevel resolve(P target);
}
