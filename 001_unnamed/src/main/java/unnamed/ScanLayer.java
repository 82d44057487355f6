/*
 * Names three scan layers as plain constants with no fields.
 */
package unnamed;

public enum ScanLayer {
    SCAN,
    SCANUHD,
    UHD
}
