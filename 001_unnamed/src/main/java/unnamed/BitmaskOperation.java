package unnamed;

/**
 * Internal helper class for bitmask operations.
 */
public abstract class BitmaskOperation {
    static {
        if (getShared() == null)
            setShared(new Diagnostics[4]);
    }

    protected BitmaskOperation() {
        super();
    }

    protected abstract int getWordCount();

    /**
     * Validates the page data before it is processed.
     * @return true, if pagedata can be processed
     */
    protected abstract boolean validate(PageData pagedata);

    /**
     * Changes an existing single word of a mask and
     * returns <code>true</code> if all bits of the word are 0
     * afterwards.
     *
     * @param index the index of the word
     * @param fields the word array
     * @param mask the mask array
     * @param data the bits of the word that are affected
     * @return <code>true</code> if the word has all 0 after it was changed
     */
    protected abstract boolean updateWord(int x, int index, long[] fields, long[] mask, long data);

    /**
     * Changes the words from start (inclusive) to end (exclusive) and
     * returns <code>true</code> if the range is now all 0.
     *
     * @param start the first index of the range
     * @param end the index after the range
     * @param fields the word array
     * @param mask the mask array
     * @return <code>true</code> if the range is now all 0 after updating
     */
    protected abstract boolean updateRange(int x, int start, int end, long[] fields, long[] mask);

    /**
     * Does nothing by default.
     */
    protected void initRange(int start, int end) {
    }

    /**
     * Checks if all words of an array are 0.
     *
     * @param fields the word array to check
     * @return true, if the words are all 0.
     */
    protected final boolean isZero(long[] fields) {
        /*
         * Look for a non-zero word.
         */
        for (int i = 0, count = fields.length; i < count; i++)
            if (fields[i] != 0)
                return false;
            
        return true;
    }

    public static void setShared(Diagnostics[] pShared) {
        BitmaskOperation.shared = pShared;
    }
    
    public static Diagnostics[] getShared() {
        return BitmaskOperation.shared;
    }

    public static Diagnostics[] getDiagnostics() {
        return getShared();
    }

    private static Marker[] markers;

    public static Marker[] markers() {
        return markers;
    }

    public static void setMarkers(Marker[] value) {
        markers = value;
    }

    static final int FLAG_1 = 1;

    static final int FLAG_2 = 2;

    static final int FLAG_4 = 4;

    static final int FLAG_8 = 8;

    private static Diagnostics[] shared;
}
