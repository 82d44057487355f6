/*
 * Four traversal orders, including a default, as bare constants with no behaviour.
 */
package unnamed;

public enum TraversalOrder {
    BREADTH_FIRST,
    DEFAULT,
    DEPTH_FIRST,
    LEVEL_BY_LEVEL
}
