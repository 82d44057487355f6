package unnamed;

/**
 * How a change is applied to a tree: to the current node, to the reference, or expanding all.
 */
public enum ApplyMode {
    /**
     * The order of the constants fixes ordinal() and values(); reordering changes both.
     */
    APPLY_CURRENT,
    APPLY_REFERENCE,
    EXPAND_ALL
}
