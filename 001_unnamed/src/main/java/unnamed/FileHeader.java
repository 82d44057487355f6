package unnamed;

/**
 * The header at the start of a paged, checksummed data file (the layout of the ASTM E57 file header): a signature,
 * the format version, the physical length of the file, the physical offset and logical length of its XML section,
 * and the page size. Every page holds its data followed by a 4-byte checksum.
 */
public class FileHeader {

    /** the signature the file starts with */
    public static final String SIGNATURE = "ASTM-E57";
    /** bytes of the header */
    public static final int SIZE = 48;

    public String signature = SIGNATURE;
    public int majorVersion;
    public int minorVersion;
    /** physical length of the file in bytes */
    public long length;
    /** physical offset of the XML section */
    public long dataOffset;
    /** logical length of the XML section (checksums not counted) */
    public long dataLength;
    /** page size: the distance between checksums */
    public long checksumOffset;

    public FileHeader() {
    }

    /** whether the header has the signature and a page size that can hold data */
    public boolean isValid() {
        // Each page ends in a 4-byte checksum, so a page size of 4 or less leaves no room for
        // data. A negative offset or length also fails.
        return SIGNATURE.equals(signature) && checksumOffset > 4 && dataOffset >= 0 && dataLength >= 0;
    }
}
