/*
 * Chooses how buildTree nests group trees: directly, or under per-document nodes.
 */
package unnamed;

public enum StructureKind {
    GROUP_STRUCTURE,
    SITE_STRUCTURE
}
