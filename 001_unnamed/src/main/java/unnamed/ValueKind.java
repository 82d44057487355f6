/*
 * An enum whose only constant is SCALAR; it holds no behaviour.
 */
package unnamed;

public enum ValueKind {
    SCALAR
}
