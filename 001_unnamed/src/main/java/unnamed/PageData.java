package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * One bit per cell of a cached tile page. Pages are serialized and compressed while they are not
 * in use; the bit statistics (state) are rebuilt, not stored.
 */
public class PageData implements Serializable {

    private static final long serialVersionUID = 6142305520918731177L;

    private final int cellCount;
    private final long[] words;
    /**
     * The state is transient, so it is rebuilt both here and in readObject.
     */
    transient BitSetState state;

    public PageData(final int cellCount) {
        this.cellCount = cellCount;
        // The word count rounds up: 100 cells give (100 + 63) >>> 6 = 2 words, or 16 bytes.
        this.words = new long[(cellCount + 63) >>> 6];
        this.state = new BitSetState(this);
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Default reading comes first so cellCount and words are restored before the state is
        // built from them.
        in.defaultReadObject();
        this.state = new BitSetState(this);
    }

    /** Number of cells (bits) in the page. */
    public int getCellCount() {
        return this.cellCount;
    }

    /** Bytes the bits take in memory. */
    public int getByteSize() {
        return this.words.length * Long.BYTES;
    }

    public int getSize() {
        return this.getByteSize();
    }

    public boolean get(final int cell) {
        // Java shifts a long by cell mod 64, so cell 70 is bit 6 of word 1. A cell must lie below
        // words.length * 64 or the array index fails.
        return (this.words[cell >>> 6] & (1L << cell)) != 0L;
    }

    public void set(final int cell, final boolean value) {
        if (value) {
            this.words[cell >>> 6] |= 1L << cell;
        } else {
            this.words[cell >>> 6] &= ~(1L << cell);
        }
    }
}
