/*
 * Holds a mutable closed interval of ints, kept ordered by setters that swap reversed bounds and
 * move the other bound when one passes it. Integer.MIN_VALUE to Integer.MAX_VALUE is the unbounded
 * default, which toString reports as a fixed label from the static table. A LongRange can also be
 * narrowed into an IntRange.
 */
package unnamed;

import java.util.Objects;

public class IntRange {

	/**
	 * These fields are package-private, and they get the unbounded values both here and again in
	 * the no-argument constructor.
	 */
	int min = Integer.MIN_VALUE;
	int max = Integer.MAX_VALUE;

	public static final IntRange DEFAULT = new IntRange();

	private static final String[] labels;

	// Decodes the label strings used by toString()
	static {
		final String[] decoded = new String[2];
		int count = 0;
		final String data = "";
		final int dataLength = data.length();
		int segmentLength = 12;
		int offset = -1;
		while (true) {
			offset++;
			final char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int pos = 0;
			do {
				final int key;
				switch (pos % 7) {
					case 0:
						key = 114;
						break;
					case 1:
						key = 20;
						break;
					case 2:
						key = 9;
						break;
					case 3:
						key = 28;
						break;
					case 4:
						key = 96;
						break;
					case 5:
						key = 24;
						break;
					default:
						key = 94;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (55 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += segmentLength;
			if (offset >= dataLength) {
				break;
			}
			segmentLength = data.charAt(offset);
		}
		labels = decoded;
	}

	public IntRange() {
		this.min = Integer.MIN_VALUE;
		this.max = Integer.MAX_VALUE;
	}

	public IntRange(final int min, final int max) {
		setBounds(min, max);
	}

	public IntRange(final IntRange range) {
		this.min = range.min;
		this.max = range.max;
	}

	/**
	 * Each bound is cast to int, which keeps only its low 32 bits. The unbounded LongRange becomes
	 * (0, -1), which setBounds then swaps to [-1, 0].
	 */
	public IntRange(final LongRange range) {
		this((int) range.getMin(), (int) range.getMax());
	}

	public void setBounds(final int min, final int max) {
		if (min <= max) {
			this.min = min;
			this.max = max;
		} else {
			this.min = max;
			this.max = min;
		}
	}

	public void set(final IntRange range) {
		this.min = range.getMin();
		this.max = range.getMax();
	}

	@Override
	public String toString() {
		if (min == Integer.MIN_VALUE && max == Integer.MAX_VALUE) {
			return labels[0];
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("");
		sb.append(min);
		sb.append("");
		sb.append(max);
		sb.append(labels[1]);
		sb.append(getLength());
		sb.append("");
		return sb.toString();
	}

	public static boolean isWithin(final int value, final int min, final int max) {
		return value >= min && value <= max;
	}

	public boolean contains(final int value) {
		return isWithin(value, min, max);
	}

	public boolean containsRange(final IntRange range) {
		return min <= range.min && max >= range.max;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public boolean overlaps(final IntRange in) {
		return min <= in.max && in.min <= max;
	}

	/**
	 * Raising min past max pulls max up with it, so setMin(15) on [0, 10] gives [15, 15].
	 */
	public void setMin(final int min) {
		setBounds(min, Math.max(min, this.max));
	}

	public void setMax(final int max) {
		setBounds(Math.min(this.min, max), max);
	}

	/**
	 * int subtraction wraps for spans wider than Integer.MAX_VALUE, so the default range gives -1.
	 * For that case toString returns its label before reaching here.
	 */
	public int getLength() {
		return getMax() - getMin();
	}

	/**
	 * Returns 0 for any overlap, including a shared endpoint. Returns -1 only when this range ends
	 * before bounds starts, and 1 otherwise.
	 */
	public int compareTo(final IntRange bounds) {
		if (overlaps(bounds)) {
			return 0;
		} else if (getMax() < bounds.getMin()) {
			return -1;
		}
		return 1;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof IntRange)) {
			return false;
		}
		final IntRange i = (IntRange) obj;
		return min == i.min && max == i.max;
	}

	@Override
	public int hashCode() {
		return Objects.hash(min, max);
	}

	public void reset() {
		setBounds(0, 0);
	}
}
