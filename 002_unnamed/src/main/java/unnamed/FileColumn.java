/*
 * Two columns whose index is their declaration position; reordering shifts indices.
 */
package unnamed;

public enum FileColumn {
    FILETYPE,
    STATUS;

    public int index() {
        return ordinal();
    }
}
