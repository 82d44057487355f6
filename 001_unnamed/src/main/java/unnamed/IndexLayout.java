/*
 * Five layout constants with no fields or behaviour of their own.
 */
package unnamed;

public enum IndexLayout {
    UNDEFINED,
    SIZE_LIMIT,
    FLAT,
    VERTICALLY,
    HORIZONTALLY;
}
