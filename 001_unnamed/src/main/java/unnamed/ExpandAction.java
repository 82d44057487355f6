/*
 * Three plain constants, with no fields or methods of their own.
 */
package unnamed;

public enum ExpandAction {
    EXPAND_ALL,
    APPLY_REFERENCE,
    APPLY_CURRENT;
}
