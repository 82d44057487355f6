/*
 * Holds a date as raw text and converts it only when asked: getValue parses the text with
 * Colors.parseDate and returns epoch milliseconds. The file form keeps the text rather than the
 * number. writeTo writes the raw value as a string through NodeType2, readFrom puts what
 * NodeType2.readString returns straight into the store under the node's type, and getSize
 * estimates the written length from the text length. toString and getDescriptor add the date and a
 * fixed label to the superclass output.
 */
package unnamed;

import annotations.NonNull;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class DateField extends TypedNode2<Long> {
    public DateField(NodeType2 nodeType, BindingFactory factory, long start, long end) {
        // A null factory is replaced by a fresh ValueHolder, so the superclass always receives a
        // binding factory.
        super(nodeType, factory == null ? new ValueHolder() : factory, start, end);
    }

    public DateField(@NonNull DateField other) {
        super(other);
    }

    @Override
    public DateField copy() {
        return new DateField(this);
    }

    @Override
    public Long getValue() {
        Date date = Colors.parseDate(getRawValue());
        // A null parse result, from missing or unparsable text, becomes 0L, so callers never get
        // null; toString then shows the epoch start.
        return date == null ? 0L : date.getTime();
    }

    @Override
    public String toString() {
        return super.toString() + " " + new Date(getValue());
    }

    /** The bytes the date takes in the file: its text, written as a string. */
    @Override
    public int getSize() {
        String text = getRawValue();
        // One byte plus two per character, with the character count capped at
        // NodeType2.MAX_STRING_LENGTH, and null text counted as zero characters. For a
        // 10-character text, when the cap is at least 10, this is 1 + 2 * 10 = 21.
        return 1 + 2 * Math.min(text == null ? 0 : text.length(), NodeType2.MAX_STRING_LENGTH);
    }

    /** Writes the date's text as a string. */
    @Override
    public boolean writeTo(DataOutputStream s) throws IOException {
        // Success means writeString reported a positive count; the raw text is written, not the
        // parsed milliseconds.
        return NodeType2.writeString(s, getRawValue(), false) > 0;
    }

    /** Reads the date's text, written as a string, and keeps it as the stored value. */
    @Override
    public boolean readFrom(CountingDataInput s) throws IOException {
        // The store is written directly rather than through setValue, and success is reported
        // whenever readString returns without throwing.
        store.put(getType(), NodeType2.readString(s));
        return true;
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
                    mask = 120;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 126;
                    break;
                case 3:
                    mask = 111;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 121;
                    break;
                default:
                    mask = 121;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (122 ^ mask));
            index++;
        } while (index < chars.length);
        label = new String(chars).intern();
    }

    @Override
    public String getDescriptor() {
        // Adds the label to the inherited descriptor, whereas ShortField and StringField return
        // only their own label.
        return super.getDescriptor() + label;
    }
}
