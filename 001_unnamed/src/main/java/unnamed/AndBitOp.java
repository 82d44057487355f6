/*
 * Compares a against other without changing either. validate starts changed at true, and changed
 * stays true only while every word checked matches, with masked words compared only on their mask
 * bits. Both update methods report whether a's words are zero.
 */
package unnamed;

public class AndBitOp extends BitmaskOperation {

	boolean changed;

	
	protected AndBitOp() {
	}

	@Override
	protected int getWordCount() {
		return 1;
	}

	@Override
	protected boolean validate(PageData cursor) {
		if (cursor == null) {
			throw new NullPointerException();
		}
		changed = true;
		return false;
	}

	@Override
	protected boolean updateWord(final int base, final int i, long[] a, long[] other, long bitmask) {
		final long res1 = a[i];
		final long res2 = other[i];
		// Example: a=0b1010, other=0b1110, mask=0b0110 give 0b0010 and 0b0110, so changed turns
		// false.
		changed &= (res1&bitmask) == (res2&bitmask);
		if (res1 == 0)
			return true;
		return false;
	}

	@Override
	protected boolean updateRange(final int base, final int startWord, final int endWord, final long[] res1, final long[] res2) {
		boolean allZero = true;
		for (int i = startWord; i != endWord; i++) {
			final long res2tmp1 = res1[i];
			changed &= (res2tmp1 == res2[i]);
			allZero &= (res2tmp1 == 0);
		}
		return allZero;
	}
}
