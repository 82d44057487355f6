/*
 * Names the two modes, CHILD_DIRECT and DFS, a traversal can run in.
 */
package unnamed;

public enum TraverseMode {
    CHILD_DIRECT,
    DFS
}
