/*
 * A parse position made of a severity plus a line and a column, stored in a point with the column
 * as x and the line as y. A value of -1 marks an unknown line or column. toString reports the
 * severity label and the line, but not the column.
 */
package unnamed;

import annotations.NonNull;
import geometry.Point2iExt;

import java.util.Objects;

public class ParseFrame
{
    @NonNull protected Severity status = Severity.UNDEFINED;
    @NonNull protected Point2iExt position;

    private static final String format; static { format = decode(""); }

    // Removes the XOR mask from a stored string.
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        int index = 0;
        do
        {
            int mask;
            switch(index % 7)
            {
                case 0: mask = 17; break;
                case 1: mask = 121; break;
                case 2: mask = 89; break;
                case 3: mask = 73; break;
                case 4: mask = 94; break;
                case 5: mask = 124; break;
                default: mask = 116; break;
            }
            chars[index] = (char) (chars[index] ^ (97 ^ mask));
            index++;
        }
        while(index < chars.length);
        return new String(chars).intern();
    }


    public ParseFrame(@NonNull Severity status, int line, int column)
    {
        // A null status throws here, before any field is assigned.
        Objects.requireNonNull(status);

        this.status = status;
        // The argument order is swapped: the column goes into x and the line into y.
        this.position = new Point2iExt(column, line);
    }

    public ParseFrame(@NonNull Severity status, @NonNull Point2iExt position)
    { this(status, position.y, position.x); }

    public ParseFrame(@NonNull Severity status)
    { this(status, -1, -1); }

    public ParseFrame(@NonNull Severity status, int line)
    { this(status, line, -1); }

    public int getLine()   { return position.y; }
    public int getColumn() { return position.x; }
    @NonNull public Severity getStatus() { return status; }

    @Override
    public String toString()
    {
        // The column is left out, so frames on the same line with the same severity print the
        // same.
        return String.format(format, status.getLabel(), getLine());
    }

    public StackTraceElement toStackTraceElement()
    {
        // Only the line number is carried over; the class, method and file names are empty.
        return new StackTraceElement("", "", "", position.y);
    }

}
