/*
 * ORs b into a in place, only on the mask bits in a partial word and over whole words elsewhere.
 * Each update returns whether the results are all zero, which needs a to have been zero there
 * already.
 */
package unnamed;

public class OrInPlaceBitOp extends BitmaskOperation {

	protected OrInPlaceBitOp() {
	}

	@Override
	protected int getWordCount() {
		return 9;
	}

	@Override
	protected boolean validate(final PageData cursor) {
		if (cursor == null) {
			throw new NullPointerException();
		}
		return true;
	}

	@Override
	protected boolean updateWord(final int base, final int i, final long[] a, final long[] b, final long m) {
		return (a[i] |= b[i] & m) == 0;
	}

	@Override
	protected boolean updateRange(final int base, final int startWord, final int endWord, final long[] a, final long[] b) {
		boolean allZero = true;
		for (int i = startWord; i != endWord; i++)
		allZero &= ((a[i] |= b[i]) == 0);
		return allZero;
	}
}
