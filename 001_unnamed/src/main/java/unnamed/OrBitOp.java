/*
 * Tests, without writing, whether a and b share any set bit. validate clears changed, and each
 * update sets it once it finds an overlap, checking masked words only on their mask bits. The
 * return values report whether a's words are zero.
 */
package unnamed;

public class OrBitOp extends BitmaskOperation {

	protected boolean changed;

	protected OrBitOp() {

	}

	@Override
	protected int getWordCount() {
		return 3;
	}

	@Override
	protected boolean validate(PageData cursor) {
		if (cursor == null) {
			throw new NullPointerException();
		}
		changed = false;
		return false;
	}

	@Override
	protected boolean updateWord(final int base, final int i, final long[] a, final long[] b, final long m) {
		final long r = a[i];
		// Example: a=0b1100, b=0b0110, m=0b0100 give 0b0100, so changed becomes true.
		changed |= (r & b[i] & m) != 0;
		return r == 0;
	}

	@Override
	protected boolean updateRange(final int base, final int startWord, final int endWord, final long[] a, final long[] b) {
		boolean allZero = true;
		for (int i = startWord; i != endWord; i++) {
			final long res1tmp1 = a[i];
			changed |= (res1tmp1 & b[i]) != 0;
			allZero &= (res1tmp1 == 0);
		}
		return allZero;
	}
}
