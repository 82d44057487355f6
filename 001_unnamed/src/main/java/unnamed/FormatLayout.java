/*
 * Declares four layout constants that carry no fields or methods.
 */
package unnamed;

public enum FormatLayout {
    FLAT,
    VERTICALLY,
    HORIZONTALLY,
    SIZE_LIMIT;
}
