/*
 * Ties each placing property to the type of its values; CENTER, the only constant, takes
 * POSITION3.
 */
package unnamed;

/** Properties that place a solid. */
public enum PositionKey implements PropertyKey {
    CENTER(PropertyType.POSITION3);

    private final PropertyType type;

    PositionKey(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
