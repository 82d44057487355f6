/*
 * Holds a short value whose stored form is raw text, which getValue parses with Colors.parseShort.
 * writeTo hands the parsed value and the fixed size of 8 to NodeType2.writeNumber. readFrom reads
 * a number of that same size, narrows it to short and stores it through setValue. getDescriptor
 * returns only this class's own label.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.DataOutputStream;
import java.io.IOException;

public class ShortField extends TypedNode2<Short> {
    public ShortField(
            @Nullable2 NodeType2 type,
            @NonNull BindingFactory valueHolderFactory,
            long startIndex,
            long endIndex) {
        // A null factory is replaced by a new ValueHolder, so the superclass always receives one.
        super(
                type,
                valueHolderFactory == null ? new ValueHolder() : valueHolderFactory,
                startIndex,
                endIndex
        );
    }

    public ShortField(@NonNull ShortField s) {
        super(s);
    }

    @Override
    public ShortField copy() {
        return new ShortField(this);
    }

    @Override
    public int getSize() {
        // This one value sets the size for both writeNumber and readNumber, so changing it changes
        // the format in both directions.
        return 8;
    }

    @Override
    public Short getValue() {
        // Missing or unparsable text yields (short) 0.
        return Colors.parseShort(getRawValue(), (short)0);
    }

    @Override
    public boolean writeTo(DataOutputStream s)
            throws IOException {
        try {
            // Success requires a positive count from writeNumber; the catch hands the same
            // exception to rethrow and throws it unchanged.
            if (NodeType2.writeNumber(s, this.getValue(), getSize()) > 0) {
                return true;
            }
            return false;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    private static IOException rethrow(IOException throwable) {
        return throwable;
    }

    @Override
    public boolean readFrom(CountingDataInput s)
            throws IOException {
        // The cast keeps only the low 16 bits of the number read, so a stored 70000 becomes 70000
        // - 65536 = 4464.
        return setValue((short) NodeType2.readNumber(s, getSize()), false);
    }

    private static final String label;

    // decodes the label once at class load
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 39;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 49;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 76;
                    break;
                default:
                    mask = 91;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (60 ^ mask));
            index++;
        } while (index < chars.length);
        label = new String(chars).intern();
    }

    @Override
    public String getDescriptor() {
        return label;
    }
}
