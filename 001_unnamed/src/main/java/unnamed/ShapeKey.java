package unnamed;

/**
 * The property keys that a toggleable shape ({@link ToggleableShape}) adds to those of its entity. A toggleable shape
 * is only a position that is switched on and off, so it adds none: every key is the entity's own.
 */
public enum ShapeKey implements PropertyKey {
    /**
     * With no constants, values() is empty and getType can never be reached.
     */
    ;

    @Override
    public PropertyType getType() {
        throw new UnsupportedOperationException("no shape key exists");
    }
}
