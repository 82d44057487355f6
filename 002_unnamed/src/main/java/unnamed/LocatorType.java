package unnamed;

/**
 * Kinds of the nodes of a locator file.
 */
public enum LocatorType {
    UNDEFINED,
    LOCATOR,
    POINTER,
    RAW_IMAGE,
    ALLNODE_HEAVY_DATA;

    /** Bytes before a node's value: its 16-bit type code and its 32-bit length. */
    public static final int HEADER_LENGTH = Short.BYTES + Integer.BYTES;

    /** @return the number of bytes before the value of a node of this kind */
    public int getHeaderLength() {
        // The same for every kind: 2 + 4 = 6 bytes.
        return HEADER_LENGTH;
    }

    /** @return the block-file node type of the same name (all locator kinds are block-file node types) */
    public NodeType2 toNodeType() {
        // valueOf throws IllegalArgumentException when NodeType2 lacks this name, so a renamed
        // constant must be renamed there too.
        return NodeType2.valueOf(name());
    }
}
