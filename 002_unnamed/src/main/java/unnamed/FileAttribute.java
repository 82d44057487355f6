package unnamed;

/**
 * Attributes of a file element kept among its properties: whether its name is shown, its localisation, its
 * removal, its parent, link following and the type and name of its path.
 */
public enum FileAttribute implements PropertyKey {
    SHOWNAME(PropertyType.STRING),
    /**
     * LOCALIZE and REMOVE have button type. FOLLOW_LINK is boolean, and the rest are strings.
     */
    LOCALIZE(PropertyType.BUTTON),
    REMOVE(PropertyType.BUTTON),
    PARENT(PropertyType.STRING),
    FOLLOW_LINK(PropertyType.BOOLEAN),
    PATH_TYPE(PropertyType.STRING),
    PATH_NAME(PropertyType.STRING);

    private final PropertyType type;

    FileAttribute(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
