package app.buffers;

/**
 * OpenCL element types of kernel buffers, with the size of one element in bytes (0 for structs, whose size the
 * buffer gives).
 */
public enum ClType {
    CL_INT(4, "int"),
    CL_FLOAT(4, "float"),
    CL_UCHAR(1, "uchar"),
    CL_CHAR(1, "char"),
    /**
     * Its size is 0, so byte counts taken from getSize must use the buffer's struct size for this
     * type.
     */
    CL_STRUCT(0, "struct"),
    CL_DOUBLE(8, "double");

    private final int size;

    private final String name;

    ClType(int size, String name) {
        this.size = size;
        this.name = name;
    }

    /** The type's name in OpenCL C source. */
    public String getName() {
        return name;
    }

    /** Bytes of one element. */
    public int getSize() {
        return size;
    }
}
