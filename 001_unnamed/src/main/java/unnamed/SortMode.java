/*
 * A sort mode enum with one constant, spatially, and no behaviour.
 */
package unnamed;

public enum SortMode {
    SPATIALLY
}
