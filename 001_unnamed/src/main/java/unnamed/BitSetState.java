/*
 * Holds values derived from one PageData's bits, written by BitSetStatistics.initRange, next to
 * the cursor they describe.
 */
package unnamed;

public class BitSetState {

	protected transient int hash;
	protected transient int lowestBit;
	protected transient int bitCount;
	protected transient int bitLength;
	protected transient int setCount;
	protected transient int firstWord;
	protected transient int firstBits;
	final PageData cursor;

	protected BitSetState (final PageData cursor) {
		this.cursor = cursor;
	}
}
