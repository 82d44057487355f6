/*
 * An enum with a single constant and no behaviour.
 */
package unnamed;

public enum FillMode {
    FILLED_AND_HEDGE;
}
