/*
 * Kinds of tree, with OCTREE_CLASS as the single constant.
 */
package unnamed;

public enum TreeClass {
    OCTREE_CLASS
}
