/*
 * Describes one stored entry by kind, data format, count and optional name, and serializes them in
 * a fixed order. Instances come from a stream through the superclass constructor or from explicit
 * fields through init. write emits two shorts, an int and the name text, and read consumes the
 * same sequence. toString fills a format string decoded at class load with name, count, format and
 * kind.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@Deprecated
public class StoredEntry extends SerialValue {
// Static Variables
    private static final String format;

    static {
        // the format string is stored XOR-encoded
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 23;
                    break;
                case 4:
                    key = 104;
                    break;
                case 5:
                    key = 55;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (32 ^ key));
            i++;
        } while (i < chars.length);
        format = new String(chars).intern();
    }

// Variables
    protected EntryType type  = EntryType.UNDEFINED;

// Construction
    public StoredEntry(DataInputStream in) throws IOException {
        super(in);
    }

    public StoredEntry(EntryType type, int count, DataFormat dataFormat, String name) {
        init(type, count, dataFormat, name);
    }

    /**
     * This form leaves the name null.
     */
    public StoredEntry(EntryType type, int count, DataFormat dataFormat) {
        this(type, count, dataFormat, null);
    }

    /**
     * The data format is kept in the inherited state field, which getState, write and read use.
     */
    private void init(EntryType type, int count, DataFormat dataFormat, String name) {
        this.type = type;
        this.count = count;
        this.state = dataFormat;
        this.name = name;
    }

// Getters
    /**
     * Get the type of the entry
     * @return the EntryType of the represented entry
     */
    public EntryType getType() {
        return this.type;
    }

// Inherited Methods
    @Override public String toString() {
        return String.format(format, getName(), getCount(), getState(), getType());
    }

    /**
     * The fixed 8 bytes are two 2-byte shorts plus a 4-byte int. Whatever writeText reports for
     * the name is added to make the returned total.
     */
    @Override public int write(DataOutputStream out) throws IOException {
        out.writeShort(this.type.getCode());
        out.writeShort(this.state.getCode());
        out.writeInt(this.count);
        return 8 + writeText(out, this.name, true);
    }

    /**
     * Fields are read in exactly the order write emits them, so changing one method requires the
     * same change in the other.
     */
    @Override protected void read(DataInputStream in) throws IOException {
        this.type = EntryType.fromCode(in.readShort());
        this.state = DataFormat.fromCode(in.readShort());
        this.count = in.readInt();
        this.name = readText(in);
    }
}
