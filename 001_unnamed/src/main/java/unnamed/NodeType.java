package unnamed;

/**
 * Kinds of the nodes of a project tree.
 */
public enum NodeType {
    /**
     * UNDEFINED is declared first, so its ordinal is 0.
     */
    UNDEFINED,
    RAW_FILE,
    KEYPLAN,
    ACTIVITY,
    BUSINESS
}
