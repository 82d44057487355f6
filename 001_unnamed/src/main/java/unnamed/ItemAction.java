/*
 * Six item action constants with no fields or methods of their own.
 */
package unnamed;

public enum ItemAction {
    MODIFY,
    ADD,
    DELETE,
    WEAK_ADD,
    TOGGLE,
    REMOVE;
}
