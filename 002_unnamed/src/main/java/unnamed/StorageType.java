/*
 * Enumerates four storage kinds: none, or a range held as short, float or double values.
 */
package unnamed;

public enum StorageType {
    NONE,
    RANGE_SHORT,
    RANGE_FLOAT,
    RANGE_DOUBLE
}
