package unnamed;

/**
 * The columns of an analysis node that tables show and sort on.
 */
public enum AnalysisColumn {
    /**
     * Declaration order fixes each constant's ordinal and the order values() returns.
     */
    kind,
    modified,
    modifiedSort
}
