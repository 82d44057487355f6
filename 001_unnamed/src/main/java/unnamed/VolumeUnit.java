/*
 * Two volume units, METRE3 and PIVOT, with ordinals 0 and 1.
 */
package unnamed;

public enum VolumeUnit {
    METRE3,
    PIVOT
}
