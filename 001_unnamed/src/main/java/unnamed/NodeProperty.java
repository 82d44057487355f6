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
    PIXEL_COORD_ONE(PropertyType.TUPLE2_LITERAL),
    PIXEL_COORD_TWO(PropertyType.TUPLE2_LITERAL),
    MOTOR_COORD_ONE(PropertyType.TUPLE2_LITERAL),
    MOTOR_COORD_TWO(PropertyType.TUPLE2_LITERAL);

    private final PropertyType type;

    /**
     * The value type is fixed for each constant and returned by getType, so a new property must
     * choose its PropertyType here.
     */
    NodeProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
