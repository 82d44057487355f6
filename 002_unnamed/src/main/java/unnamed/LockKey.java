/*
 * Names the properties a locked element carries, each bound to the PropertyType that getType
 * reports through the Property2 interface.
 */
package unnamed;

/**
 * Properties of a locked element.
 */
public enum LockKey implements Property2 {
    ID(PropertyType.STRING),
    NAME(PropertyType.STRING),
    CREATOR(PropertyType.STRING),
    DATE_CREATED(PropertyType.TIME),
    LOCKED(PropertyType.BOOLEAN),
    EXPORT(PropertyType.BUTTON);

    /**
     * Set once per constant by its declaration and never changed.
     */
    private final PropertyType type;

    LockKey(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
