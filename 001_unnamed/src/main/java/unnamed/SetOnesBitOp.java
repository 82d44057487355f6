/*
 * Sets bits of a to one in place: the mask bits in a partial word and every bit in full words.
 * Both updates return false, and the other array is never read.
 */
package unnamed;

public class SetOnesBitOp extends BitmaskOperation {

	protected SetOnesBitOp() {
	}

	
	@Override
	protected int getWordCount() {
		return 0;
	}

	@Override
	protected boolean validate(PageData cursor) {
		return true;
	}

	@Override
	protected boolean updateWord(int base, int i, long[] a, long[] other, long bitmask) {
		a[i] |= bitmask;
		return false;
	}

	@Override
	protected boolean updateRange(final int base, final int startWord, final int endWord, final long[] a, final long[] b) {
		for (int i = startWord; i != endWord; i++) {
			a[i] = 0xFFFFFFFFFFFFFFFFl;
		}
		return false;
	}
}
