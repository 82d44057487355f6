/*
 * XORs other into a in place, only on the mask bits in a partial word and over whole words
 * elsewhere. Each update returns whether the results are all zero. validate throws on a null
 * cursor.
 */
package unnamed;

public class XorInPlaceBitOp extends BitmaskOperation {

	protected XorInPlaceBitOp() {
	}

	
	@Override
	protected int getWordCount() {
		return 9;
	}

	@Override
	protected boolean validate (PageData cursor) {
		if (cursor == null) {
			throw new NullPointerException();
		}
		return true;
	}

	@Override
	protected boolean updateWord (final int base, final int i, final long[] a, final long[] other, final long bitmask) {
		// Example: a=0b1010, other=0b0110, mask=0b0011 XORs in 0b0010, leaving 0b1000.
		return (a[i] ^= other[i] & bitmask) == 0;
	}

	@Override
	protected boolean updateRange (final int base, final int startWord, final int endWord, final long[] a, final long[] other) {
		boolean allZero = true;
		for (int i = startWord; i != endWord; i++)
		allZero &= ((a[i] ^= other[i]) == 0);
		return allZero;
	}
}
