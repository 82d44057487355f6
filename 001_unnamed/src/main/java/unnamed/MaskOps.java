/*
 * Implements a five-word bitmask operation that accepts any page and writes masked or copied
 * source words into a target array, reporting whether every written word is zero.
 */
package unnamed;

public class MaskOps extends BitmaskOperation {

    protected MaskOps() {
    }

    @Override
    protected int getWordCount() {
        return NUM_WORDS;
    }

    @Override
    protected boolean validate(PageData page) {
        return true;
    }

    @Override
    protected boolean updateWord(int dataIndex, int wordIndex, long[] dataArray, long[] source, long mask) {
        // Example: source 0b1100 masked by 0b0011 stores 0 and returns true.
        return (dataArray[wordIndex] = source[wordIndex] & mask) == 0;
    }

    @Override
    protected boolean updateRange(int dataIndex, int startWord, int lastWord, long[] data, long[] source) {
        // Copies words from startWord up to but excluding lastWord; the result stays true only
        // while every copied word is zero.
        Marker[] markers = BitmaskOperation.markers();
        boolean isMasked = true;
        int i = startWord;
        // without markers the first word is copied before the end is checked
        boolean check = markers != null;

        while (true) {
            if (check && i == lastWord)
                return isMasked;

            isMasked &= (data[i] = source[i]) == 0;
            ++i;
            check = true;
        }
    }

    private static final int NUM_WORDS = 5;

}
