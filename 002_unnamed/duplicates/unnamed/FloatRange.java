package unnamed;

import java.util.Objects;

public class FloatRange {
    private float min;
    private float max;

    public FloatRange()
    {
        min = -Float.MAX_VALUE;
        max = Float.MAX_VALUE;
    }
    public FloatRange(float min, float max)
    {
        setRange(min, max);
    }
    public FloatRange(FloatRange range)
    {
        min = range.min;
        max = range.max;
    }
    public void setRange(float min, float max)
    {
        Counter2[] counters = CollectionUtil.getCounters();
        if (min > max) {
            this.min = max;
            this.max = min;
            if (counters == null) {
                return;
            }
        }
        this.min = min;
        this.max = max;
    }
    public void copyFrom(FloatRange range)
    {
        min = range.getMin();
        max = range.getMax();
    }
    public String toString()
    {
        if(min == -Float.MAX_VALUE && max == Float.MAX_VALUE)
        {
            return strings[1];
        }
        return "" + min + "" + max + strings[0] + getLength() + "";
    }
    public static boolean isBetween(float val, float min, float max)
    {
        return val >= min && val <= max;
    }
    public boolean contains(float val)
    {
        return isBetween(val, min, max);
    }
    public boolean containsRange(FloatRange other) {
        return min <= other.min && max >= other.max;
    }
    public float getMin() {
        return min;
    }
    public float getMax() {
        return max;
    }
    public boolean overlaps(FloatRange other)
    {
        return min <= other.max && other.min <= max;
    }
    public void setMin(float value)
    {
        setRange(value, Math.max(value, max));
    }
    public void setMax(float value)
    {
        setRange(Math.min(min, value), value);
    }
    public float getCenter()
    {
        return 0.5f * (getMin() + getMax());
    }
    public float getLength()
    {
        return getMax() - getMin();
    }
    public int compareRange(FloatRange other)
    {
        if(overlaps(other))
        {
            return 0;
        }
        return getMax() < other.getMin() ? -1 : 1;
    }
    public FloatRange intersect(float intersectMin, float intersectMax)
    {
        FloatRange newRange = new FloatRange();
        newRange.setMin(Math.max(intersectMin, getMin()));
        newRange.setMax(Math.min(intersectMax, getMax()));
        return newRange;
    }
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FloatRange)) {
            return false;
        }
        FloatRange range = (FloatRange) o;
        return min == range.min && max == range.max;
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max);
    }

    public void reset() {
        setRange(0, 0);
    }
    public static final FloatRange EMPTY;

    private static final String[] strings;

    static {
        // decodes the string table, chunk by chunk, each chunk prefixed by its length
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (43 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        strings = decoded;
        EMPTY = new FloatRange();
    }
}
