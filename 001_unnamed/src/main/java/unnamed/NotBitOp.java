/*
 * Inverts bits of a in place. updateWord flips only the mask bits, updateRange flips whole words,
 * and both report whether the result is zero. The other array is never read.
 */
package unnamed;

public class NotBitOp extends BitmaskOperation {

	protected NotBitOp() {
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
	protected boolean updateWord(final int base, final int i, final long[] a, final long[] m, final long b) {
		// Example: a=0b0101 with b=0b0011 gives 0b0110.
		return (a[i] ^= b) == 0;
	}

	@Override
	protected boolean updateRange(final int startIndex, final int startWord, final int endWord, final long[] a, final long[] bitmaskArray) {
		boolean allZero = true;
		for (int i = startWord; i != endWord; i++)
		allZero &= ((a[i] ^= 0xFFFFFFFFFFFFFFFFl) == 0);
		return allZero;
	}
}
