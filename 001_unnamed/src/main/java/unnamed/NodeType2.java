package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Types of the nodes of a block file, each stored as a 16-bit code before the node's 32-bit length,
 * and the readers and writers of the node values.
 */
public enum NodeType2 implements Filter2 {
    /**
     * Codes must stay unique, because fromValue returns the first match. They must also fit in 16
     * bits, because the constructor narrows them to short.
     */
    UNDEFINED(0),
    IGNORE(1),
    ROOT(2),
    TOC(3),
    POINTER(4),
    META_DATA(5),
    LOCATOR(6),
    VIEW(7),
    VIEW_CUBEMAP(8),
    RAW_IMAGE(9),
    RAW_FILE(10),
    CHECKSUM_BEGIN(11),
    CHECKSUM_END(12),
    NUM_POINTS_GLOBAL(13),
    NUM_NODES_GLOBAL(14),
    FILE_IND_COUNT(15),
    NAME(16),
    DATE_CREATED(17),
    DATE_MODIFIED(18),
    DATE_SURVEY(19),
    ELAPSED_CREATED(20),
    TRANSFORMATION(21),
    VERSION(22),
    VERSION_SOFTWARE(23),
    PRODUCER_NAME(24),
    LOC_SOURCE(25),
    LOC_TYPE(26),
    ALLNODE_HEAVY_DATA(27),
    SMALLNODE_DATA(28),
    ALLNODE_INDEX(29),
    SMALLNODE_INDEX(30),
    ALLNODE_INDEX_CHECKSUM(31),
    EMPTY_INDEX(32),
    BB_32F_XYZ(33),
    SOURCE_TYPE(34);

    /** Most characters a string value holds. */
    public static final int MAX_STRING_LENGTH = 255;

    /** Bytes before a node's value: its 16-bit type code and its 32-bit length. */
    public static final int HEADER_SIZE = Short.BYTES + Integer.BYTES;

    private final short value;

    NodeType2(int value) {
        // Every code here is below 35, so the narrowing never changes a value or its sign.
        this.value = (short) value;
    }

    /** @return the number of bytes before the value of a node of this type */
    public int getHeaderSize() {
        return HEADER_SIZE;
    }

    /** As the policy of a tree node: the node takes any tree payload as its children's content. */
    @Override
    public boolean matches(Object node) {
        // Accepts any Node3 instance and rejects null.
        return node instanceof Node3;
    }

    /** As the policy of a tree node: the node takes child nodes of any policy. */
    @Override
    public boolean matchesFilter(Filter2 other) {
        return other != null;
    }

    /** @return the code of the type in the file */
    public short getValue() {
        return value;
    }

    /** @return the type of a code, {@link #UNDEFINED} for an unknown code */
    public static NodeType2 fromValue(int code) {
        // Unknown codes map to UNDEFINED instead of failing. This includes the negative codes that
        // readCode can return.
        for (NodeType2 type : values()) {
            if (type.value == code)
                return type;
        }
        return UNDEFINED;
    }

    // ------------------------------------------------------------------ node lengths

    /** Writes the byte length of a node's value. */
    public static void writeLength(DataOutput output, long length) throws IOException {
        // The file holds the length as a signed 32-bit int. Negative lengths and lengths above
        // 2147483647 are refused before anything is written.
        if (length < 0 || length > Integer.MAX_VALUE)
            throw new IOException("Node length out of range: " + length);
        output.writeInt((int) length);
    }

    /** @return the byte length of a node's value */
    public static int readLength(DataInput input) throws IOException {
        int length = input.readInt();
        // A negative value means the top bit was set, which writeLength never produces.
        if (length < 0)
            throw new IOException("Negative node length: " + length);
        return length;
    }

    public static void writeSize(DataOutput output, long size) throws IOException {
        writeLength(output, size);
    }

    public static int readSize(DataInput input) throws IOException {
        return readLength(input);
    }

    /** @return a 16-bit code */
    public static int readCode(DataInput input) throws IOException {
        // This is a signed read: codes above 32767 come back negative and map to UNDEFINED in
        // fromValue.
        return input.readShort();
    }

    // ------------------------------------------------------------------ numbers

    /**
     * Reads an integer of 1, 2, 4 or 8 bytes.
     *
     * @param size byte length of the value
     */
    public static long readValue(DataInput input, int size) throws IOException {
        switch (size) {
            case 1:
                // Values are sign-extended: a byte 0xFF reads as -1, not 255.
                return input.readByte();
            case 2:
                return input.readShort();
            case 4:
                return input.readInt();
            case 8:
                return input.readLong();
            default:
                throw new IOException("Unsupported integer size: " + size);
        }
    }

    public static long readNumber(DataInput input, int size) throws IOException {
        return readValue(input, size);
    }

    /**
     * Writes an integer in 1, 2, 4 or 8 bytes.
     *
     * @return the number of bytes written
     */
    public static int writeLongValue(DataOutput output, long value, int size) throws IOException {
        switch (size) {
            case 1:
                // Only the low bytes are written, so a value out of the size's range is cut
                // silently; for example, 300 in one byte becomes 44.
                output.writeByte((int) value);
                break;
            case 2:
                output.writeShort((int) value);
                break;
            case 4:
                output.writeInt((int) value);
                break;
            case 8:
                output.writeLong(value);
                break;
            default:
                throw new IOException("Unsupported integer size: " + size);
        }
        return size;
    }

    public static int writeNumber(DataOutput output, long value, int size) throws IOException {
        return writeLongValue(output, value, size);
    }

    /**
     * Writes a real number in 4 (float) or 8 (double) bytes.
     *
     * @return the number of bytes written
     */
    public static int writeDoubleValue(DataOutput output, double value, int size) throws IOException {
        switch (size) {
            case 4:
                // Narrowing to float keeps only about 7 significant digits.
                output.writeFloat((float) value);
                break;
            case 8:
                output.writeDouble(value);
                break;
            default:
                throw new IOException("Unsupported real size: " + size);
        }
        return size;
    }

    // ------------------------------------------------------------------ strings

    /**
     * Writes a string as its character count (one byte) and its UTF-16 characters, cut at
     * {@link #MAX_STRING_LENGTH} characters.
     *
     * @return the number of bytes written
     */
    public static int writeString(DataOutput output, String value) throws IOException {
        // null is written as an empty string (a single zero byte) and reads back as "", not null.
        String s = value == null ? "" : value;
        // The cut at 255 keeps the count within the one unsigned byte that readString reads back.
        int length = Math.min(s.length(), MAX_STRING_LENGTH);
        output.writeByte(length);
        // writeChars writes two bytes per char, hence 1 + 2 * length; for example, "abc" takes 7
        // bytes.
        output.writeChars(s.substring(0, length));
        return 1 + 2 * length;
    }

    /**
     * Writes a string as {@link #writeString(DataOutput, String)} does, preceded by the node length when asked.
     *
     * @return the number of bytes of the string written
     */
    public static int writeString(DataOutput output, String value, boolean withLength) throws IOException {
        if (withLength) {
            // This must match what writeString writes: the count byte plus 2 bytes per kept char.
            // For example, 300 chars give 2 * 255 + 1 = 511. The returned count leaves out the 4
            // length bytes.
            int length = value == null ? 0 : Math.min(value.length(), MAX_STRING_LENGTH);
            writeLength(output, 2L * length + 1);
        }
        return writeString(output, value);
    }

    public static int writeText(DataOutput output, String value, boolean withLength) throws IOException {
        return writeString(output, value, withLength);
    }

    /** @return a string written by {@link #writeString(DataOutput, String)} */
    public static String readString(DataInput input) throws IOException {
        // The read is unsigned, so counts from 128 to 255 come back as written.
        int length = input.readUnsignedByte();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++)
            chars[i] = input.readChar();
        return new String(chars);
    }
}
