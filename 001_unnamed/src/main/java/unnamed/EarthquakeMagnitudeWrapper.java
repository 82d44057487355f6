/*
 * Holds a single constant, SCAN, with ordinal 0.
 */
package unnamed;

public enum EarthquakeMagnitudeWrapper {
    SCAN;
}
