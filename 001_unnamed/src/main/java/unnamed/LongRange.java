/*
 * Holds a mutable closed interval of longs, kept ordered by setters that swap reversed bounds and
 * move the other bound when one passes it. The full Long.MIN_VALUE to Long.MAX_VALUE span is used
 * by DEFAULT and the no-argument constructor. toString prints that span as a single label, which
 * the static block at the end of the class assigns. offset and length simply return getMin and
 * getLength.
 */
package unnamed;

import java.util.Objects;

public class LongRange {

	private long min;
	private long max;

	/**
	 * One shared instance, so set, setBounds, setMin, setMax or reset on it changes it for every
	 * holder.
	 */
	public static final LongRange DEFAULT = new LongRange();

	public LongRange() {
		this.min = Long.MIN_VALUE;
		this.max = Long.MAX_VALUE;
	}

	public LongRange(final long min, final long max) {
		setBounds(min, max);
	}

	public LongRange(final LongRange range) {
		this.min = range.min;
		this.max = range.max;
	}

	/**
	 * Reversed arguments are swapped: setBounds(9, 4) stores [4, 9].
	 */
	public void setBounds(final long min, final long max) {
		if (min <= max) {
			this.min = min;
			this.max = max;
		} else {
			this.min = max;
			this.max = min;
		}
	}

	public void set(final LongRange range) {
		this.min = range.getMin();
		this.max = range.getMax();
	}

	@Override
	public String toString() {
		if (min == Long.MIN_VALUE && max == Long.MAX_VALUE) {
			return label;
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("");
		sb.append(min);
		sb.append("");
		sb.append(max);
		sb.append("");
		sb.append(getLength());
		sb.append("");
		return sb.toString();
	}

	public boolean contains(final long value) {
		return isWithin(value, min, max);
	}

	public boolean containsRange(final LongRange range) {
		return min <= range.min && max >= range.max;
	}

	public static boolean isWithin(final long value, final long min, final long max) {
		return value >= min && value <= max;
	}

	/** @return the start of the range */
	public long offset() {
		return getMin();
	}

	/** @return the length of the range */
	public long length() {
		return getLength();
	}

	public long getMin() {
		return min;
	}

	public long getMax() {
		return max;
	}

	public boolean overlaps(final LongRange in) {
		return min <= in.max && in.min <= max;
	}

	public void setMin(final long min) {
		setBounds(min, Math.max(min, this.max));
	}

	/**
	 * Lowering max below min drags min down: setMax(-3) on [0, 10] gives [-3, -3].
	 */
	public void setMax(final long max) {
		setBounds(Math.min(this.min, max), max);
	}

	/**
	 * long subtraction wraps for spans wider than Long.MAX_VALUE, so the full span gives -1.
	 * toString avoids that case by returning the label first.
	 */
	public long getLength() {
		return getMax() - getMin();
	}

	/**
	 * Returns 0 for any overlap, including a shared endpoint. Returns -1 when this range ends
	 * before bounds begins, and 1 otherwise.
	 */
	public int compareTo(final LongRange bounds) {
		if (overlaps(bounds)) {
			return 0;
		} else if (getMax() < bounds.getMin()) {
			return -1;
		}
		return 1;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof LongRange)) {
			return false;
		}
		final LongRange r = (LongRange) obj;
		return min == r.min && max == r.max;
	}

	@Override
	public int hashCode() {
		return Objects.hash(min, max);
	}

	public void reset() {
		setBounds(0L, 0L);
	}

	private static final String label;

	// Decodes the label returned for an unbounded range
	static {
		final char[] chars = "".toCharArray();
		int pos = 0;
		do {
			final int key;
			switch (pos % 7) {
				case 0:
					key = 24;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 39;
					break;
				case 4:
					key = 2;
					break;
				case 5:
					key = 76;
					break;
				default:
					key = 48;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (121 ^ key));
			pos++;
		} while (pos < chars.length);
		label = new String(chars).intern();
	}
}
