package unnamed;

/**
 * Where a record is drawn and whether its colour is used; each is a property of the record.
 */
public enum DrawMode implements PropertyKey {
    /**
     * The type of each constant tells what the record holds for it: a flag for the three drawing
     * switches, a colour for COLOR.
     */
    DRAWN(PropertyType.BOOLEAN),
    DRAWN_IN_3D(PropertyType.BOOLEAN),
    DRAWN_IN_MAP(PropertyType.BOOLEAN),
    COLOR(PropertyType.COLOR);

    private final PropertyType type;

    DrawMode(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
