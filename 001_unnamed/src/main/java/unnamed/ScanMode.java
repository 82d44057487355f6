/*
 * Lists six scan modes as plain constants without fields or behavior.
 */
package unnamed;

public enum ScanMode {
    BOTH,
    SCAN,
    SCANUHD,
    SCAN_ONLY,
    UHD,
    UHD_ONLY
}
