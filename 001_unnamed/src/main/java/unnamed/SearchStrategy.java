/*
 * Names three search strategies as plain constants with no fields.
 */
package unnamed;

public enum SearchStrategy {
    OPTIM,
    LEGACY_V183,
    IMPROVEMENT_CLOSE_PICKING
}
