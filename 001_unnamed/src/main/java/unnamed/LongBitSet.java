/*
 * Gives a BitmaskOperation three words, accepts any page data, and supplies clearing steps that
 * zero selected bits or runs of words in the given long arrays.
 */
package unnamed;

public class LongBitSet extends BitmaskOperation {
	protected LongBitSet() { }

    @Override
	protected int getWordCount() {
		return 3;
	}

    @Override
	protected boolean validate(PageData data) {
		return true;
	}

    @Override
	protected boolean updateWord(int position, int word, long[] words, long[] previous, long mask) {
		// Clears only the mask bits; the result is true once the whole word is zero, e.g. word
		// 0b0110 with mask 0b0110 gives true.
		words[word] &= ~mask;
		return words[word] == 0L;
	}

    @Override
	protected boolean updateRange(int position, int from, int to, long[] words, long[] previous) {
		Diagnostics[] diagnostics = BitmaskOperation.getDiagnostics();
		// The full span 0 to 32 is left untouched and reported as done.
		if (from != 0 || to != 32) {
			// clears the words from "from" up to "to"
			int index = from;
			// With diagnostics present, the index is compared to "to" before each clear, so from 1
			// to 3 zeroes words[1] and words[2].
			boolean check = diagnostics != null;

			while (true) {
				if (check) {
					if (index == to) {
						return true;
					}

					check = false;
				} else {
					words[index] = 0L;
					index++;
					check = true;
				}
			}
		}

		return true;
	}
}
