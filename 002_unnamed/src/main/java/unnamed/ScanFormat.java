package unnamed;

public enum ScanFormat {
    /**
     * Inserting a value before FLAT would shift its ordinal.
     */
    FLAT
}
