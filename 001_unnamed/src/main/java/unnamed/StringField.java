/*
 * Holds text whose stored form passes through Colors.parseString whenever getValue is called.
 * writeTo writes that parsed result with NodeType2.writeString, and readFrom stores what
 * NodeType2.readString returns through setValue. getSize reports a fixed 8, which neither writeTo
 * nor readFrom consults. getDescriptor returns only this class's label.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.DataOutputStream;
import java.io.IOException;

public class StringField extends TypedNode2<String> {

    public StringField(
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

    public StringField(@NonNull StringField s) {
        super(s);
    }

    @Override
    public StringField copy() {
        return new StringField(this);
    }

    @Override
    public int getSize() {
        // Fixed at 8 whatever the text length, unlike DateField, which counts characters.
        return 8;
    }

    @Override
    @NonNull
    public String getValue() {
        return Colors.parseString(getRawValue());
    }

    @Override
    public boolean writeTo(DataOutputStream s)
            throws IOException {
        try {
            // Writes the parsed value rather than the raw one, so the stream receives whatever
            // parseString returns.
            if (NodeType2.writeString(s, this.getValue(), false) > 0) return true;
            return false;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    private static IOException rethrow(IOException throwable) {
        return throwable;
    }

    @Override
    public boolean readFrom(CountingDataInput s) throws IOException {
        // Goes through setValue and returns its result, whereas DateField.readFrom writes the
        // store directly and always returns true.
        return setValue(NodeType2.readString(s), false);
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
                    mask = 124;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 11;
                    break;
                case 4:
                    mask = 77;
                    break;
                case 5:
                    mask = 70;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (2 ^ mask));
            index++;
        } while (index < chars.length);
        label = new String(chars).intern();
    }

    @Override
    public String getDescriptor() {
        return label;
    }
}
