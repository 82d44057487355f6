package unnamed;

/**
 * Extra render buffers that the view can show as layers.
 */
public enum BufferKind {
    /**
     * The key names the buffer's layer.
     */
    CLASHES("clashes");

    private final String key;

    BufferKind(String key) {
        this.key = key;
    }

    /** The key of the buffer's layer. */
    public String getKey() {
        return key;
    }
}
