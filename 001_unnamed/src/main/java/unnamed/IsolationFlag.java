package unnamed;

/**
 * The isolation flags of a group: show only its items, hide them, or ignore the isolation; each is a yes/no
 * property of the group.
 */
public enum IsolationFlag implements PropertyKey {
    ISOLATE,
    EXCLUDE,
    IGNORE;

    @Override
    public PropertyType getType() {
        // Every flag is a yes/no property, so all share BOOLEAN.
        return PropertyType.BOOLEAN;
    }
}
