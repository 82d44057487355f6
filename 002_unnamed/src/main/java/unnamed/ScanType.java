package unnamed;

public enum ScanType {
    /**
     * Inserting a value here shifts the ordinals of those after it.
     */
    SCAN,
    SCANUHD,
    UHD
}
