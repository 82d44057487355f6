/*
 * Two pipe-elbow dimensions, each tied to the PropertyType that getType returns for it.
 */
package unnamed;

public enum ElbowDimension implements Property2 {
    DIAMETER(PropertyType.PIPE_DIAM),
    LENGTH(PropertyType.LENGTH);

    private final PropertyType type;

    ElbowDimension(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
