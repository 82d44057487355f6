package unnamed;

/**
 * The entries a file-checks header names, in their order: the file's path, its size and its
 * checksum.
 */
public enum RequiredFile {
    /**
     * Declared in header order; name() gives these lowercase names as they stand.
     */
    path,
    size,
    checksum
}
