/*
 * An enum whose only constant is DIR3; it carries no behaviour.
 */
package unnamed;

public enum TupleKind {
    DIR3
}
