/*
 * Holds a mutable closed interval of floats, kept ordered by setters that swap reversed bounds and
 * drag the other bound along when one is moved past it. contains, containsRange, overlaps and
 * compareTo treat both ends as inclusive. intersect builds a new range by starting from the
 * unbounded span and clamping it through setMin and then setMax. The full -Float.MAX_VALUE to
 * Float.MAX_VALUE span, used by DEFAULT and the no-argument constructor, prints as a fixed label
 * in toString.
 */
package unnamed;

import java.util.Objects;

public class FloatRange {

	private float min;
	private float max;

	public static final FloatRange DEFAULT = new FloatRange();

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
						key = 126;
						break;
					case 1:
						key = 115;
						break;
					case 2:
						key = 87;
						break;
					case 3:
						key = 90;
						break;
					case 4:
						key = 14;
						break;
					case 5:
						key = 53;
						break;
					default:
						key = 122;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (34 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += segmentLength;
			if (offset >= dataLength) {
				break;
			}
			// The character after each segment gives the length of the next one, and the loop ends
			// once the offset reaches the end of the data.
			segmentLength = data.charAt(offset);
		}
		labels = decoded;
	}

	/**
	 * Default constructor, set the range between -Float.MAX_VALUE and Float.MAX_VALUE
	 */
	public FloatRange() {
		this.min = -Float.MAX_VALUE;
		this.max = Float.MAX_VALUE;
	}

	public FloatRange(final float min, final float max) {
		setBounds(min, max);
	}

	public FloatRange(final FloatRange range) {
		this.min = range.min;
		this.max = range.max;
	}

	public void setBounds(final float min, final float max) {
		if (min > max) {
			this.min = max;
			this.max = min;
		} else {
			this.min = min;
			this.max = max;
		}
	}

	public void set(final FloatRange range) {
		this.min = range.getMin();
		this.max = range.getMax();
	}

	@Override
	public String toString() {
		if (min == -Float.MAX_VALUE && max == Float.MAX_VALUE) {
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

	public static boolean isWithin(final float value, final float min, final float max) {
		return value >= min && value <= max;
	}

	public boolean contains(final float value) {
		return isWithin(value, min, max);
	}

	public boolean containsRange(final FloatRange range) {
		return min <= range.min && max >= range.max;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	public boolean overlaps(final FloatRange in) {
		return min <= in.max && in.min <= max;
	}

	/**
	 * Raising min past max pulls max up with it: on [0, 10], setMin(15) gives [15, 15].
	 */
	public void setMin(final float min) {
		setBounds(min, Math.max(min, this.max));
	}

	public void setMax(final float max) {
		setBounds(Math.min(this.min, max), max);
	}

	/**
	 * The sum is taken before halving, so two bounds near Float.MAX_VALUE with the same sign
	 * overflow to infinity. The default span sums to 0 and yields 0.
	 */
	public float getCenter() {
		return 0.5F * (getMin() + getMax());
	}

	public float getLength() {
		return getMax() - getMin();
	}

	public int compareTo(final FloatRange r) {
		if (overlaps(r)) {
			return 0;
		} else if (getMax() < r.getMin()) {
			return -1;
		}
		return 1;
	}

	/**
	 * Intersects another range, returning the overlapping region.
	 *
	 * @param min beginning of the range to intersect
	 * @param max end of the range to intersect
	 * @return FloatRange with the intersection of the two ranges
	 */
	public FloatRange intersect(final float min, final float max) {
		// Starting from the full span means setMin and setMax clamp only against the given bounds
		// and this range's bounds: on [0, 5], intersect(3, 10) yields [3, 5].
		final FloatRange r = new FloatRange();
		r.setMin(Math.max(min, getMin()));
		// When the ranges are disjoint, setMax drags min down, so [0, 5] intersected with (8, 10)
		// becomes [5, 5]: setMin(8) gives [8, MAX], then setMax(5) gives [5, 5], without any
		// error.
		r.setMax(Math.min(max, getMax()));
		return r;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof FloatRange)) {
			return false;
		}
		final FloatRange d = (FloatRange) obj;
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
