/*
 * Presents a SegmentSource as an Iterator of Matrix2 records. hasNext asks the owner whether more
 * records exist, and next asks the owner to read one, passing the same start instance on every
 * call. An underflow or IO failure is printed to standard error together with the owner's
 * position, and next then returns null instead of throwing, so callers must expect null elements.
 * Removal is not supported.
 */
package unnamed;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.Iterator;

class RecordIterator implements Iterator<Matrix2>
{
    final SegmentSource owner;
    /**
     * This same instance is handed to every owner.read call.
     */
    private final Matrix2 start;

    RecordIterator(SegmentSource owner, Matrix2 start)
    {
        this.owner = owner;
        this.start = start;
    }

    @Override
    public Matrix2 next()
    {
        try
        {
            return owner.read(start);
        }
        catch (BufferUnderflowException | IOException e)
        {
            // The message places owner.position between two entries of the labels table.
            System.err.println(labels[1] + owner.position + labels[0]);
            e.printStackTrace(System.err);
            return null;
        }
    }

    @Override
    public boolean hasNext()
    {
        return owner.hasNext();
    }

    @Override
    public void remove()
    {
        // Records can only be read in sequence, never removed.
        throw new UnsupportedOperationException();
    }
    

    private final static String[] labels;



    // Decodes the packed string table.
    static {
        // Fills two entries; each chunk's chars are XORed with 7 ^ a key chosen by index % 7, and
        // the char after each chunk gives the next chunk's length.
        String[] decoded = new String[2];
        int stored = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0012';
        int position = -1;

        while (true)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (7 ^ mask));
                index++;
            }
            while (index < chars.length);

            final String intern = new String(chars).intern();
            decoded[stored++] = intern;

            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
            }
            else
            {
                break;
            }
        }
        labels = decoded;
    }

}
