package unnamed;

import java.util.Objects;

public class DoubleRange {
    private double min;
    private double max;

    public DoubleRange()
    {
        min = -Double.MAX_VALUE;
        max = Double.MAX_VALUE;
    }
    public DoubleRange(double min, double max)
    {
        setRange(min, max);
    }
    public DoubleRange(DoubleRange range)
    {
        min = range.min;
        max = range.max;
    }
    public void setRange(double min, double max)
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
    public void copyFrom(DoubleRange range)
    {
        min = range.getMin();
        max = range.getMax();
    }
    public String toString()
    {
        if(min == -Double.MAX_VALUE && max == Double.MAX_VALUE)
        {
            return strings[1];
        }
        return "" + min + "" + max + strings[0] + getLength() + "";
    }
    public static boolean isBetween(double val, double min, double max)
    {
        return val >= min && val <= max;
    }
    public boolean contains(double val)
    {
        return isBetween(val, min, max);
    }
    public boolean containsRange(DoubleRange other) {
        return min <= other.min && max >= other.max;
    }
    public double getMin() {
        return min;
    }
    public double getMax() {
        return max;
    }
    public boolean overlaps(DoubleRange other)
    {
        return min <= other.max && other.min <= max;
    }
    public void setMin(double value)
    {
        setRange(value, Math.max(value, max));
    }
    public void setMax(double value)
    {
        setRange(Math.min(min, value), value);
    }
    public double getCenter()
    {
        return 0.5d * (getMin() + getMax());
    }
    public double getLength()
    {
        return getMax() - getMin();
    }
    public int compareRange(DoubleRange other)
    {
        if(overlaps(other))
        {
            return 0;
        }
        return getMax() < other.getMin() ? -1 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DoubleRange)) {
            return false;
        }
        DoubleRange range = (DoubleRange) o;
        return min == range.min && max == range.max;
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max);
    }

    public void reset() {
        setRange(0, 0);
    }
    public static final DoubleRange EMPTY;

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
                        mask = 80;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (9 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        strings = decoded;
        EMPTY = new DoubleRange();
    }
}
