/*
 * An enum with one constant and no fields or methods of its own.
 */
package unnamed;

public enum ElementKeys {
    SHARE;
}
