package unnamed;

/**
 * The property an editor control is made for (see {@link ValueBinding}), with the names the controls ask it by.
 */
public interface ControlContext extends Property {

    /**
     * These are only other names for getType and getKey and always give the same answers.
     */
    default PropertyType getPropertyType() {
        return getType();
    }

    default PropertyKey getPropertyKey() {
        return getKey();
    }
}
