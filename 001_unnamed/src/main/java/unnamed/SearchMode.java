/*
 * Lists five search modes as plain constants without fields or behavior.
 */
package unnamed;

public enum SearchMode {
    ANCESTOR,
    CHILD_DIRECT,
    DFS,
    MODE_A,
    MODE_B
}
