package unnamed;

/**
 * The units areas are shown in.
 */
public enum AreaUnit {
    /**
     * The constant order fixes ordinal() and values(); reordering changes both.
     */
    METRE2,
    PIVOT
}
