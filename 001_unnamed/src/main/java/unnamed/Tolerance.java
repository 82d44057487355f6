/*
 * An enum with the single constant DISTANCE_EPSILON.
 */
package unnamed;

public enum Tolerance {
    DISTANCE_EPSILON
}
