package unnamed;

/**
 * Kinds of files kept in a node's cache folder, by extension.
 */
public enum DataType {
    /**
     * The extension includes its dot, so it is appended straight to a base name.
     */
    PROP(".prop");

    private final String extension;

    DataType(String extension) {
        this.extension = extension;
    }

    /** The file extension, with its dot. */
    public String getExtension() {
        return extension;
    }
}
