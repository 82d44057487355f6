/*
 * Declares the selection modes, of which MANUAL is the only one.
 */
package unnamed;

public enum SelectionMode {
    MANUAL
}
