package unnamed;

import geometry.EqualityTarget;

import java.awt.Color;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The annotations' default colour, and the text forms of the values that fields, tables and exports show: colours,
 * dates, numbers, strings and 3D tuples.
 */
public final class Colors {

    /** Default stroke and fill colour of annotations: the grid's grey. */
    public static final Color grid = new Color(128, 128, 128);

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", DATE_PATTERN,
            "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"};

    /**
     * Matches 1, -2.5, 3., .5 and 1e-3, but not a lone sign or dot.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    private Colors() {
    }

    /** "#RRGGBB" of the colour, with "AA" appended when it isn't opaque. */
    public static String format(Color color) {
        String rgb = String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
        // Alpha goes last: opaque red is #FF0000, half-transparent red #FF000080.
        return color.getAlpha() == 255 ? rgb : rgb + String.format("%02X", color.getAlpha());
    }

    /** True for whole-number types (byte, short, int, long and their big forms). */
    public static boolean isIntegral(Number number) {
        // BigDecimal, Float and Double never count as integral, even when they hold a whole value.
        return number instanceof Integer || number instanceof Long || number instanceof Short
                || number instanceof Byte || number instanceof java.math.BigInteger
                || number instanceof java.util.concurrent.atomic.AtomicInteger
                || number instanceof java.util.concurrent.atomic.AtomicLong;
    }

    /** True when the value's text is a decimal number. */
    public static boolean isNumeric(Object value) {
        // The text is trimmed first, so surrounding spaces are allowed.
        return value != null && NUMBER.matcher(value.toString().trim()).matches();
    }

    /** The tuple's coordinates separated by tabs. */
    public static String toText(EqualityTarget tuple) {
        if (tuple == null) {
            return "";
        }
        return tuple.getX() + "\t" + tuple.getY() + "\t" + tuple.getZ();
    }

    /** The first three numbers of the text as a tuple, or null when it holds fewer. */
    public static EqualityTarget parseTuple(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = NUMBER.matcher(text);
        double[] v = new double[3];
        int n = 0;
        // Any text may separate the numbers, so "1, 2; 3" and "x=1 y=2 z=3" both parse; numbers
        // after the third are ignored.
        while (n < 3 && m.find()) {
            v[n++] = Double.parseDouble(m.group());
        }
        return n < 3 ? null : new Tuple(v[0], v[1], v[2]);
    }

    /** The date the text holds in one of the accepted forms (ISO first), or null. */
    public static Date parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // The order matters. Parsing reads only a prefix of the text, so a date-only pattern tried
        // first would accept a text with a time and drop the time.
        for (String pattern : DATE_PATTERNS) {
            // A new format on every attempt, because SimpleDateFormat is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Strict parsing rejects a day 30 in February instead of rolling it over into March.
            format.setLenient(false);
            try {
                return format.parse(text.trim());
            } catch (ParseException e) {
                // next form
            }
        }
        return null;
    }

    /** The date (a Date or epoch milliseconds) as yyyy-MM-dd; other values as their text; "" for null. */
    public static String formatDate(Object value) {
        if (value instanceof Date date) {
            return new SimpleDateFormat(DATE_PATTERN).format(date);
        }
        // Only a Long counts as epoch milliseconds; an Integer is shown as its plain text.
        if (value instanceof Long millis) {
            return new SimpleDateFormat(DATE_PATTERN).format(new Date(millis));
        }
        return value == null ? "" : value.toString();
    }

    /** The short the text holds, or {@code defaultValue} when it holds none. */
    public static short parseShort(String text, short defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Values out of range, such as 40000, give the default just as non-numbers do.
            return Short.parseShort(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The text trimmed; "" for null. */
    public static String parseString(String text) {
        return text == null ? "" : text.trim();
    }

    /** A parsed tuple. */
    private static final class Tuple implements EqualityTarget {

        private final double x;
        private final double y;
        private final double z;

        Tuple(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public double getZ() {
            return z;
        }
    }
}
