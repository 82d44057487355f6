package unnamed;

/**
 * Controls of a layer's panel: its transparency, and propagating its settings to the sub-layers. Both are
 * switched on and off, so their values are booleans.
 */
public enum ControlKind implements PropertyKey {
    TRANPARENCY,
    PROPAGATE;

    /**
     * Both constants are switches, so every key here reports BOOLEAN.
     */
    @Override
    public PropertyType getType() {
        return PropertyType.BOOLEAN;
    }
}
