/*
 * Clears the mask-selected bits of long words in place and reports whether the changed words are
 * all zero, for use through BitmaskOperation.
 */
package unnamed;

/**
 * Helper class for bitmask operations.
 */
public class ClearBitsOperation extends BitmaskOperation {
    protected ClearBitsOperation() {
        super();
    }

    @Override
    protected int getWordCount() {
        return 11;
    }

    @Override
    protected boolean validate(PageData pagedata) {
        if (pagedata == null)
            throw new NullPointerException();
        
        return true;
    }

    @Override
    protected boolean updateWord(int x, int index, long[] fields, long[] mask, long data) {
        // Clears only the bits set in both mask and data. For example, field 1110, mask 0110 and
        // data 0011 clear bit 0010, leaving 1100, so the result is false.
        return ((fields[index] &= ~(mask[index] & data)) == 0);
    }

    @Override
    protected boolean updateRange(int x, int start, int end, long[] fields, long[] mask) {
        boolean clear = true;
        // The loop uses !=, so start must not exceed end. When start equals end, nothing changes
        // and the result is true.
        for (int i = start, count = end; i != count; i++) {
            // The non-short-circuit &= keeps updating every word after a non-zero one.
            clear &= ((fields[i] &= ~mask[i]) == 0);
        }

        return clear;
    }
}
