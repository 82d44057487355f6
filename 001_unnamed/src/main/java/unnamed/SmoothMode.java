/*
 * Names two smoothing modes, manual and smooth, with no behaviour attached here.
 */
package unnamed;

public enum SmoothMode {
    MANUAL,
    SMOOTH
}
