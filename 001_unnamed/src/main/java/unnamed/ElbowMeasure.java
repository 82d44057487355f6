/*
 * Five constants in alphabetical order, with ordinals from DIAMETER 0 to VOLUME 4.
 */
package unnamed;

public enum ElbowMeasure {
    DIAMETER,
    LENGTH,
    LIST_ELBOWS,
    RADIUS,
    VOLUME;
}
