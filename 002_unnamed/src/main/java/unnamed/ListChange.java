package unnamed;

/**
 * Kinds of change of a list, told to its listeners.
 */
public enum ListChange {
    ADD,
    WEAK_ADD,
    REMOVE,
    DELETE,
    MODIFY,
    TOGGLE,
    SCALAR
}
