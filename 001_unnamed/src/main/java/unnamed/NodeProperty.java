package unnamed;

/**
 * Properties of the nodes of a path tree, each with the kind of value it holds.
 */
public enum NodeProperty implements PropertyKey {
    PATH_NAME(PropertyType.STRING),
    PATH_TYPE(PropertyType.STRING),
    PARENT(PropertyType.STRING),
    LOCALIZE(PropertyType.BOOLEAN),
    SHOWNAME(PropertyType.BOOLEAN),
    FOLLOW_LINK(PropertyType.BOOLEAN),
    REMOVE(PropertyType.BUTTON),
    IMAGE_PATH(PropertyType.PATH),
    PIXEL_COORD_ONE(PropertyType.TUPLE),
    PIXEL_COORD_TWO(PropertyType.TUPLE),
    MOTOR_COORD_ONE(PropertyType.TUPLE),
    MOTOR_COORD_TWO(PropertyType.TUPLE);

    private final PropertyType type;

    NodeProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
