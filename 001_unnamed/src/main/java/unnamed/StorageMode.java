/*
 * Four storage modes: NONE and three RANGE variants named for short, float and double.
 */
package unnamed;

public enum StorageMode {
    NONE,
    RANGE_SHORT,
    RANGE_FLOAT,
    RANGE_DOUBLE
}
