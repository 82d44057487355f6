/*
 * Scans words to gather statistics for a cursor. validate resets the accumulators, the update
 * methods pass each non-zero word to recordWord, and initRange writes the derived results into
 * cursor.state. validate must run before each scan, or the fields keep the previous scan's values.
 */
package unnamed;

public class BitSetStatistics extends BitmaskOperation {
	
	protected transient int firstWord;
	protected transient long firstBits;
	protected transient int lastWord;
	protected transient long lastBits;
	protected transient long hash;
	protected transient int setCount;
	protected transient int bitCount;
	final PageData cursor;

	protected BitSetStatistics(final PageData cursor) {
		super();
		this.cursor = cursor;
	}

	@Override
	protected int getWordCount() {
		return 3;
	}

	@Override
	protected boolean validate(final PageData cursor) {
		hash = 1234;
		firstWord = -1;
		firstBits = 0;
		lastWord = 0;
		lastBits = 0;
		setCount = 0;
		bitCount = 0;
		return false;
	}

	@Override
	protected boolean updateWord (final int base, final int i, final long[] res1, final long[] other, final long bitmask) {
		// The masked word is recorded, but the zero test below uses the whole word.
		final long res2 = res1[i] & bitmask;
		if (res2 != 0) {
			recordWord(base + i, res2);
		}

		if (res1[i] == 0)
			return true;

		return false;
	}

	@Override
	protected boolean updateRange (final int base, final int startWord, final int endWord, final long[] a, final long[] other) {
		boolean allZero = true;
		for (int i = startWord; i != endWord; i++){
			final long cur = a[i];
			if (cur != 0) {
				allZero = false;
				recordWord(base + i, cur);
			}
		}

		return allZero;
	}
	
	@Override
	protected void initRange(final int offset, final int size) {
		
		final BitSetState w = cursor.state;
		w.firstWord = offset;
		w.firstBits = size;
		w.setCount = setCount;
		w.bitCount = bitCount;
		// Example: lastWord=2 and lastBits=1 give 3*64-63=129. With nothing recorded, lastBits=0
		// gives 64-64=0.
		w.bitLength = ((lastWord+1) * 64 - Long.numberOfLeadingZeros(lastBits));
		// On an empty scan, firstWord=-1 and firstBits=0 give -64+64=0, so this is 0 as well.
		w.lowestBit = w.bitLength - (firstWord*64 +Long.numberOfTrailingZeros(firstBits));
		w.hash = (int) (hash^(hash>>32));

	}

	// accumulates one non-zero word into the running statistics
	private void recordWord(final int wordIndex, final long word) {

		setCount++;
		// setCount counts non-zero words, while bitCount counts set bits. The index+1 factor keeps
		// a word at index 0 from dropping out of the hash.
		hash ^= word * (wordIndex + 1);

		if (firstWord < 0) {
			firstWord = wordIndex;
			firstBits = word;
		}
		lastWord = wordIndex;
		lastBits = word;
		bitCount += Long.bitCount(word);
	}
}
