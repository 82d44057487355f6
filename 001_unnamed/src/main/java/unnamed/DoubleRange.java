/*
 * Holds a mutable closed interval of doubles whose setters keep min no greater than max, either by
 * swapping reversed bounds or by dragging the other bound along. contains, containsRange, overlaps
 * and compareTo all treat both ends as inclusive. The full -Double.MAX_VALUE to Double.MAX_VALUE
 * span is used by DEFAULT and the no-argument constructor, and toString prints it as a fixed label
 * from the static table instead of its bounds.
 */
package unnamed;

import java.util.Objects;

public class DoubleRange {

	private double min;
	private double max;

	/**
	 * One shared instance: because the class has setters, calling set, setBounds, setMin, setMax
	 * or reset on it changes it for every holder.
	 */
	public static final DoubleRange DEFAULT = new DoubleRange();

	private static final String[] labels;

	// Decodes the label strings used by toString()
	static {
		final String[] decoded = new String[2];
		int count = 0;
		final String data = "";
		final int dataLength = data.length();
		int segmentLength = 3;
		int offset = -1;
		while (true) {
			offset++;
			final char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int pos = 0;
			do {
				final int key;
				switch (pos % 7) {
					case 0:
						key = 85;
						break;
					case 1:
						key = 127;
						break;
					case 2:
						key = 91;
						break;
					case 3:
						key = 18;
						break;
					case 4:
						key = 106;
						break;
					case 5:
						key = 52;
						break;
					default:
						key = 14;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (101 ^ key));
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

	/**
	 * Default constructor, set the range between -Double.MAX_VALUE and Double.MAX_VALUE
	 */
	public DoubleRange() {
		this.min = -Double.MAX_VALUE;
		this.max = Double.MAX_VALUE;
	}

	public DoubleRange(final double min, final double max) {
		setBounds(min, max);
	}

	public DoubleRange(final DoubleRange range) {
		this.min = range.min;
		this.max = range.max;
	}

	/**
	 * Reversed arguments are swapped, so setBounds(7, 2) stores min 2 and max 7.
	 */
	public void setBounds(final double min, final double max) {
		if (min > max) {
			this.min = max;
			this.max = min;
		} else {
			this.min = min;
			this.max = max;
		}
	}

	public void set(final DoubleRange range) {
		this.min = range.getMin();
		this.max = range.getMax();
	}

	@Override
	public String toString() {
		if (min == -Double.MAX_VALUE && max == Double.MAX_VALUE) {
			return labels[1];
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("");
		sb.append(min);
		sb.append("");
		sb.append(max);
		sb.append(labels[0]);
		sb.append(getLength());
		sb.append("");
		return sb.toString();
	}

	/**
	 * Does not reorder its bounds: isWithin(5, 10, 0) is false because 5 is not at least 10.
	 */
	public static boolean isWithin(final double value, final double min,
																 final double max) {
		return value >= min && value <= max;
	}

	public boolean contains(final double value) {
		return isWithin(value, min, max);
	}

	public boolean containsRange(final DoubleRange range) {
		return min <= range.min && max >= range.max;
	}

	/** The start of the range: {@link #getMin()}. */
	public double getStart() {
		return getMin();
	}

	/** The end of the range: {@link #getMax()}. */
	public double getEnd() {
		return getMax();
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public boolean overlaps(final DoubleRange in) {
		return min <= in.max && in.min <= max;
	}

	/**
	 * Raising min past max pulls max up with it: on [0, 10], setMin(15) gives [15, 15].
	 */
	public void setMin(final double min) {
		setBounds(min, Math.max(min, this.max));
	}

	/**
	 * Lowering max below min pulls min down with it: on [0, 10], setMax(-3) gives [-3, -3].
	 */
	public void setMax(final double max) {
		setBounds(Math.min(this.min, max), max);
	}

	public double getCenter() {
		return 0.5d * (getMin() + getMax());
	}

	/**
	 * For the default span the difference is larger than any double and evaluates to positive
	 * infinity.
	 */
	public double getLength() {
		return getMax() - getMin();
	}

	/**
	 * Ranges that only touch still count as overlapping, so [0, 5] against [5, 9] gives 0. It
	 * returns -1 only when this range lies wholly below r, as [0, 4] does against [5, 9].
	 */
	public int compareTo(final DoubleRange r) {
		if (overlaps(r)) {
			return 0;
		} else if (getMax() < r.getMin()) {
			return -1;
		}
		return 1;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof DoubleRange)) {
			return false;
		}
		final DoubleRange d = (DoubleRange) obj;
		return min == d.min && max == d.max;
	}

	@Override
	public int hashCode() {
		return Objects.hash(min, max);
	}

	public void reset() {
		setBounds(0, 0);
	}
}
