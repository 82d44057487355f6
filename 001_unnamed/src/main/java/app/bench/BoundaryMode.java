package app.bench;

/**
 * The OpenCL element type of a buffer view, with its size in bytes and its OpenCL C name. A
 * struct has no fixed size: its views count their elements themselves.
 */
public enum BoundaryMode {
    CL_CHAR(1, "char"),
    CL_INT(4, "int"),
    CL_FLOAT(4, "float"),
    CL_DOUBLE(8, "double"),
    /**
     * A struct counts one byte per element, so a struct view's element count is its size in bytes.
     */
    CL_STRUCT(1, "struct");

    private final int byteSize;

    private final String typeName;

    BoundaryMode(int byteSize, String typeName) {
        this.byteSize = byteSize;
        this.typeName = typeName;
    }

    /** Bytes of one element (1 for a struct, whose size the view gives in bytes). */
    public int byteSize() {
        return byteSize;
    }

    /** The OpenCL C type name. */
    public String typeName() {
        return typeName;
    }
}
