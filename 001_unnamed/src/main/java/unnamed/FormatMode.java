/*
 * Declares SPATIALLY as the single constant of this enum.
 */
package unnamed;

public enum FormatMode {
    SPATIALLY;
}
