package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jogamp.vecmath.Tuple3d;
import org.w3c.dom.NodeList;
import org.jogamp.vecmath.Tuple3f;

/**
 * Static helpers shared across the program: emptiness and equality checks over collections, arrays, maps, text and
 * paths; number, size and vector formatting; enum lookups; byte packing; stream wrappers; point readers that copy
 * the coordinates of list elements into a {@code double[3]}.
 */
public final class CollectionUtil {

    /** An action that does nothing, used where an action is required but none was given. */
    public static final Runnable NOOP = () -> {
    };

    /**
     * The same instance as NOOP, so identity tests against any of the three agree.
     */
    public static final Runnable NO_OP = NOOP;

    public static final Runnable NO_ACTION = NOOP;

    /** Loop-entry flag: non-zero means loops test their bound before the first pass. */
    private static int primary = 1;

    /** Loop-entry flag: zero means loops test their bound before the first pass. */
    private static int secondary;

    /** Shared counters of instrumented loops; {@code null} while no instrumentation is installed. */
    private static Counter2[] counters;

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private CollectionUtil() {
    }

    // ------------------------------------------------------------------ loop flags

    public static int primaryFlag() {
        return primary;
    }

    public static int secondaryFlag() {
        return secondary;
    }

    /**
     * The shared array itself, not a copy.
     */
    public static Counter2[] getCounters() {
        return counters;
    }

    public static void setCounters(Counter2[] value) {
        counters = value;
    }

    // ------------------------------------------------------------------ emptiness

    /**
     * True when the value is null, or an empty collection, map, char sequence, array, optional or path.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        // Collection and Map come before Iterable, so their own isEmpty is used rather than a new
        // iterator.
        if (value instanceof Collection<?> c) {
            return c.isEmpty();
        }
        if (value instanceof Map<?, ?> m) {
            return m.isEmpty();
        }
        if (value instanceof CharSequence s) {
            return s.length() == 0;
        }
        if (value instanceof Optional<?> o) {
            return o.isEmpty();
        }
        // A path is empty only when its text is empty; one of white space is not.
        if (value instanceof Path p) {
            return p.toString().isEmpty();
        }
        if (value instanceof File f) {
            return f.getPath().isEmpty();
        }
        if (value instanceof Iterable<?> it) {
            return !it.iterator().hasNext();
        }
        // Any array type, primitive ones too, measured through reflection.
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        // Every other value is not empty, including the number 0 and false.
        return false;
    }

    /** As {@link #isEmpty(Object)}; with {@code trim} text of only white space counts as empty. */
    public static boolean isEmpty(Object value, boolean trim) {
        // With trim, everything but collections, maps and arrays is judged by its toString text.
        if (trim && value != null && !(value instanceof Collection) && !(value instanceof Map)
                && !value.getClass().isArray()) {
            return value.toString().trim().isEmpty();
        }
        return isEmpty(value);
    }

    public static boolean isNullOrEmpty(Object value) {
        return isEmpty(value);
    }

    public static boolean isEmptyOrNull(Object value) {
        return isEmpty(value);
    }

    public static boolean isEmptyCollection(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmptyList(List<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmptyList(NodeList value) {
        return value == null || value.getLength() == 0;
    }

    public static boolean isEmptyMap(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmptyArray(Object value) {
        // A value that isn't an array and isn't null is never empty here.
        return value == null || (value.getClass().isArray() && Array.getLength(value) == 0);
    }

    public static boolean isEmptyTable(Object rows) {
        return isEmpty(rows);
    }

    public static boolean isEmptyText(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmptyPath(Object path) {
        return isEmpty(path);
    }

    public static boolean isMissing(Object value) {
        return isEmpty(value);
    }

    public static boolean isAbsent(Object value) {
        return isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /** True when the path is set and not empty. */
    public static boolean isUsable(Path path) {
        return !isEmpty(path);
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    /** Same as {@link #isNull(Object)}. */
    public static boolean isNullObject(Object value) {
        return isNull(value);
    }

    /** Same as {@link #isEmpty(Object)}. */
    public static boolean isEmptyValue(Object value) {
        return isEmpty(value);
    }

    /** True when the value is null or its text is empty or white space. */
    public static boolean isBlank(Object value) {
        // Every value is judged by its toString, so an empty list, written "[]", is not blank.
        return value == null || value.toString().trim().isEmpty();
    }

    /** With {@code trim} false only null and empty text count as blank. */
    public static boolean isBlank(Object value, boolean trim) {
        if (value == null) {
            return true;
        }
        String text = value.toString();
        return trim ? text.trim().isEmpty() : text.isEmpty();
    }

    public static boolean hasText(CharSequence text) {
        // White space only counts as no text: hasText(" ") is false.
        return !isBlank(text);
    }

    /** True when the text holds no wildcard or quoting characters. */
    public static boolean isPlainText(String text) {
        // Null counts as plain.
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '*' || ch == '?' || ch == '"' || ch == '\'' || ch == '\\') {
                return false;
            }
        }
        return true;
    }

    public static boolean isTrue(Object value) {
        if (value instanceof Boolean b) {
            return b;
        }
        // Any value whose trimmed text is "true" in any case counts; other text, and numbers such
        // as 1, are false.
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    /** A block or page length is valid when it is positive. */
    public static boolean isValidSize(long size) {
        // Zero is not a valid size.
        return size > 0;
    }

    /** True for relative paths that archiving skips: empty ones and hidden entries (a part starting with "."). */
    public static boolean isSkipped(Path relative) {
        if (relative == null || relative.toString().isEmpty()) {
            return true;
        }
        // Iterating a Path gives its name elements, without the root.
        for (Path part : relative) {
            String name = part.toString();
            // "." and ".." are path steps, not hidden entries. Example: a/.git/x is skipped,
            // a/../b is not.
            if (name.startsWith(".") && !name.equals(".") && !name.equals("..")) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ equality

    public static boolean areEqual(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Arrays on both sides compare by content, nested ones too; int[] and long[] of the same
        // numbers are unequal.
        if (a.getClass().isArray() && b.getClass().isArray()) {
            return Objects.deepEquals(a, b);
        }
        return a.equals(b);
    }

    /** Compares text, ignoring case when {@code ignoreCase}; null equals only null. */
    public static boolean areEqual(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            // Both null gives true, one null false.
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean stringsEqual(String a, String b, boolean ignoreCase) {
        return areEqual(a, b, ignoreCase);
    }

    public static boolean textEquals(String a, String b, boolean ignoreCase) {
        return areEqual(a, b, ignoreCase);
    }

    public static boolean approxEquals(double a, double b, double tolerance) {
        // Inclusive: a difference equal to the tolerance counts as equal. NaN on either side never
        // does.
        return Math.abs(a - b) <= tolerance;
    }

    /** Equality of two values, or null when either is missing. */
    public static Boolean compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        // Falls back to the text, so the Integer 1 and the String "1" count as equal.
        return areEqual(a, b) || areEqual(a.toString(), b.toString(), false);
    }

    /** True when both dates fall on the same calendar day. */
    public static boolean isSameDate(Date a, Date b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Days are taken in the JVM's default time zone, so the answer can change with that zone.
        LocalDate da = a.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate db = b.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return da.equals(db);
    }

    /** True when the dates fall on different calendar days. */
    public static boolean differs(Date a, Date b) {
        // Two nulls don't differ; a null and a date do.
        return !isSameDate(a, b);
    }

    // ------------------------------------------------------------------ numbers

    public static double clamp(double value, double min, double max) {
        // NaN passes through unchanged. With min above max, values below min give min and all
        // others give max.
        return value < min ? min : (value > max ? max : value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** Same as {@link #clamp(double, double, double)}. */
    public static double clampToRange(double value, double min, double max) {
        return clamp(value, min, max);
    }

    /** Linear interpolation from {@code a} (t = 0) to {@code b} (t = 1). */
    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    public static double blend(double a, double b, double t) {
        return lerp(a, b, t);
    }

    public static double powerOfTen(int exponent) {
        return Math.pow(10.0, exponent);
    }

    /** Parses a decimal number, accepting a comma as the decimal separator. */
    public static double parseDouble(String text) {
        // Only one separator kind is handled: "1,5" gives 1.5, but "1,234.5" becomes "1.234.5" and
        // throws NumberFormatException; null throws NullPointerException.
        return Double.parseDouble(text.trim().replace(',', '.'));
    }

    public static int toInt(long value) {
        // Throws ArithmeticException rather than wrapping when the value is outside the int range.
        return Math.toIntExact(value);
    }

    /** Big-endian bytes of {@code value}. */
    public static byte[] intToBytes(int value) {
        // Example: 0x01020304 gives {1, 2, 3, 4}; each cast keeps the low 8 bits of its shift.
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** The int of four big-endian bytes. */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        // Bytes past the fourth are ignored, and fewer than four are not shifted up: {1, 2} gives
        // 0x0102. & 0xFF stops negative bytes from sign-extending.
        for (int i = 0; i < 4 && i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /** The unsigned value of the first {@code length} big-endian bytes. */
    public static long bytesToLong(byte[] bytes, int length) {
        long value = 0L;
        // length must not exceed bytes.length; past 8 bytes the first ones shift out of the long.
        // Example: {0xFF, 0x01} with length 2 gives 65281.
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (bytes[i] & 0xFFL);
        }
        return value;
    }

    public static int setFlag(int flags, int mask, boolean on) {
        return on ? (flags | mask) : (flags & ~mask);
    }

    public static boolean matchesMask(long value, long mask) {
        // True when any bit of the mask is set, not only when all are.
        return (value & mask) != 0L;
    }

    /** The mask of the event kinds' bits. */
    public static int toMask(EventType[] values) {
        int mask = 0;
        for (EventType value : values) {
            if (value != null) {
                mask |= value.bit();
            }
        }
        return mask;
    }

    /** A bit mask with the bit of each constant's ordinal set. */
    public static int maskOf(Enum<?>[] values) {
        int mask = 0;
        for (Enum<?> value : values) {
            if (value != null) {
                // Only ordinals 0 to 31 get bits of their own: an int shift uses the low five
                // bits, so ordinal 32 sets bit 0 again.
                mask |= 1 << value.ordinal();
            }
        }
        return mask;
    }

    public static boolean toPrimitive(Boolean value) {
        return value != null && value;
    }

    // ------------------------------------------------------------------ formatting

    /** {@link MessageFormat} of the pattern with the arguments. */
    public static String format(String pattern, Object... args) {
        if (pattern == null) {
            return null;
        }
        // A null argument array formats as no arguments. In MessageFormat a single quote starts
        // quoted text, so an apostrophe must be doubled.
        return MessageFormat.format(pattern, args == null ? new Object[0] : args);
    }

    public static String formatMessage(String pattern, Object... args) {
        return format(pattern, args);
    }

    public static String format(Number value) {
        return formatNumber(value);
    }

    public static String format(double value) {
        return formatNumber(value);
    }

    /** The value with at most {@code maxDigits} and at least {@code minDigits} fraction digits. */
    public static String format(double value, int maxDigits, int minDigits) {
        return formatNumber(value, maxDigits, minDigits);
    }

    /** A length given in metres, converted to {@code unit} and written with its symbol. */
    public static String format(double metres, int digits, Enum<?> unit) {
        return formatLength(metres, digits, unit);
    }

    public static String formatNumber(Number value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return formatNumber(value.longValue());
        }
        return formatNumber(value.doubleValue());
    }

    public static String formatNumber(long value) {
        return decimalFormat(0, 0, true).format(value);
    }

    public static String formatNumber(double value) {
        return formatNumber(value, 3, 0);
    }

    public static String formatNumber(double value, int digits) {
        return formatNumber(value, digits, 0);
    }

    public static String formatNumber(double value, int maxDigits, int minDigits) {
        // Root-locale symbols always give '.' as the separator. Example: 1.23456 with 3 and 0
        // gives 1.235; 2.0 gives 2.
        return decimalFormat(maxDigits, minDigits, false).format(value);
    }

    /**
     * Fixed digit count: 1.5 with 2 gives 1.50.
     */
    public static String formatDouble(double value, int digits) {
        return formatNumber(value, digits, digits);
    }

    public static String formatDecimal(double value, int digits) {
        return formatNumber(value, digits, digits);
    }

    public static String formatRounded(Number value, int digits) {
        return value == null ? "" : formatNumber(value.doubleValue(), digits, 0);
    }

    public static String formatFloat(double value) {
        return formatNumber(value, 3, 0);
    }

    public static String formatValue(Number value) {
        return formatNumber(value);
    }

    public static String formatValue(double value) {
        return formatNumber(value);
    }

    public static String formatValue(double value, int maxDigits, int minDigits) {
        return formatNumber(value, maxDigits, minDigits);
    }

    public static String formatValue(double metres, Enum<?> unit) {
        return formatLength(metres, 3, unit);
    }

    public static String roundTo(double value, int digits) {
        return formatNumber(value, digits, 0);
    }

    public static String roundTo(double value, int maxDigits, int minDigits) {
        return formatNumber(value, maxDigits, minDigits);
    }

    public static String formatLength(double metres, Enum<?> unit) {
        return formatLength(metres, 3, unit);
    }

    /**
     * A length given in metres, converted to the unit named by {@code unit} (METRE, DECIMETER, CENTIMETER,
     * MILLIMETER, INCH, FOOT) and followed by the unit's symbol. Other units keep the value as is.
     */
    public static String formatLength(double metres, int digits, Enum<?> unit) {
        // A null unit means metres; unit names match exactly, upper case, in either spelling.
        String name = unit == null ? "METRE" : unit.name();
        double factor;
        String symbol;
        switch (name) {
            case "DECIMETER", "DECIMETRE" -> {
                factor = 10.0;
                symbol = "dm";
            }
            case "CENTIMETER", "CENTIMETRE" -> {
                factor = 100.0;
                symbol = "cm";
            }
            case "MILLIMETER", "MILLIMETRE" -> {
                factor = 1000.0;
                symbol = "mm";
            }
            case "INCH" -> {
                // Inches and feet divide by their length in metres: 1 m at 3 digits gives 39.37
                // in.
                factor = 1.0 / 0.0254;
                symbol = "in";
            }
            case "FOOT", "FEET" -> {
                factor = 1.0 / 0.3048;
                symbol = "ft";
            }
            case "METRE", "METER" -> {
                factor = 1.0;
                symbol = "m";
            }
            default -> {
                factor = 1.0;
                // Another unit keeps the metre value and shows its lower-case name: YARD gives
                // "yard".
                symbol = name.toLowerCase(Locale.ROOT);
            }
        }
        return formatNumber(metres * factor, digits, 0) + " " + symbol;
    }

    /** A byte count in B, KB, MB... with one fraction digit. */
    public static String formatSize(long bytes) {
        double value = bytes;
        int unit = 0;
        // Stops at PB, so larger counts stay in PB instead of running past the table; abs keeps
        // negative counts scaling too.
        while (Math.abs(value) >= 1024.0 && unit < SIZE_UNITS.length - 1) {
            value /= 1024.0;
            unit++;
        }
        // Bytes get no fraction, larger units at most one: 1536 gives 1.5 KB, 1024 gives 1 KB.
        return formatNumber(value, unit == 0 ? 0 : 1, 0) + " " + SIZE_UNITS[unit];
    }

    public static String formatBytes(long bytes) {
        return formatSize(bytes);
    }

    /** The three components joined by {@code separator}. */
    public static String formatVector(double x, double y, double z, String separator) {
        return formatNumber(x) + separator + formatNumber(y) + separator + formatNumber(z);
    }

    /** The three components joined by {@code separator}, followed by the unit label. */
    public static String formatVector(double x, double y, double z, String separator, String unit) {
        return formatVector(x, y, z, separator) + " " + unit;
    }

    public static String formatVector(Object vector, String separator) {
        return join(vector, separator);
    }

    public static String formatTuple(Object tuple, String separator) {
        return join(tuple, separator);
    }

    /** The components of a tuple written with {@code digits} fraction digits, as "(x, y, z)". */
    public static String formatCoordinates(Tuple3d tuple, int digits) {
        if (tuple == null) {
            return "";
        }
        return "(" + formatNumber(tuple.x, digits, 0) + ", " + formatNumber(tuple.y, digits, 0) + ", "
                + formatNumber(tuple.z, digits, 0) + ")";
    }

    /**
     * The parts of a value joined by {@code separator}: the components of a tuple, the elements of an array or of
     * an iterable, else the value's text.
     */
    public static String join(Object value, String separator) {
        List<String> parts = new ArrayList<>();
        // Null gives empty text, not "null".
        if (value == null) {
            return "";
        } else if (value instanceof Tuple3d t) {
            parts.add(formatNumber(t.x));
            parts.add(formatNumber(t.y));
            parts.add(formatNumber(t.z));
        } else if (value instanceof Tuple3f t) {
            parts.add(formatNumber(t.x));
            parts.add(formatNumber(t.y));
            parts.add(formatNumber(t.z));
        } else if (value instanceof Iterable<?> it) {
            for (Object o : it) {
                parts.add(text(o));
            }
        } else if (value.getClass().isArray()) {
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                parts.add(text(Array.get(value, i)));
            }
        } else {
            // Any other single value is written by its toString, unformatted, so a lone Double
            // isn't rounded like list elements are.
            return value.toString();
        }
        return String.join(separator, parts);
    }

    public static String join(String separator, Iterable<?> values) {
        return join((Object) values, separator);
    }

    public static String join(String separator, Object[] values) {
        return join((Object) values, separator);
    }

    /** The elements one per line. */
    public static String join(Object values) {
        // The platform's line separator.
        return join(values, System.lineSeparator());
    }

    /** A multi-line listing of a collection, map or array; other values as text. */
    public static String describe(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                // Each entry is preceded by a line break, so the text starts with one; an empty
                // map gives empty text.
                sb.append(System.lineSeparator()).append(e.getKey()).append(": ").append(e.getValue());
            }
            return sb.toString();
        }
        if (value instanceof Iterable<?> || (value != null && value.getClass().isArray())) {
            return System.lineSeparator() + join(value);
        }
        // Null gives "null".
        return String.valueOf(value);
    }

    /** Replaces the characters that file names can't hold with '_'. */
    public static String sanitize(String text) {
        if (text == null) {
            return null;
        }
        // Replaces backslash, slash, colon, *, ?, the double quote, <, >, | and control
        // characters, then trims: "a:b " gives "a_b".
        return text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    /** The text on one line: tabs and line breaks become spaces, ends trimmed. */
    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        // A run of tabs and breaks becomes one space; runs of plain spaces stay.
        return text.replaceAll("[\\t\\r\\n]+", " ").trim();
    }

    /** The text on one line with runs of white space collapsed to one space; "" for null. */
    public static String normalize(Object text) {
        return text == null ? "" : text.toString().replaceAll("\\s+", " ").trim();
    }

    /** "#RRGGBB" of the colour. */
    public static String toHexString(Color color) {
        // Lower-case hex with alpha dropped: Color.RED gives #ff0000.
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /** Today's date as yyyy-MM-dd. */
    public static String currentDate() {
        // The day is taken in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    private static String text(Object o) {
        // Floating values get the three-digit format; integers and other values are written as
        // they are.
        if (o instanceof Double || o instanceof Float) {
            return formatNumber(((Number) o).doubleValue());
        }
        if (o instanceof Tuple3d || o instanceof Tuple3f) {
            return join(o, " ");
        }
        return String.valueOf(o);
    }

    private static DecimalFormat decimalFormat(int maxDigits, int minDigits, boolean grouping) {
        DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        df.setMaximumFractionDigits(Math.max(0, maxDigits));
        // Both counts are at least zero and the minimum at most the maximum, so a larger minimum
        // can't raise the maximum: (2, 5) gives exactly two digits.
        df.setMinimumFractionDigits(Math.max(0, Math.min(minDigits, maxDigits)));
        df.setGroupingUsed(grouping);
        return df;
    }

    // ------------------------------------------------------------------ enums

    /** The constant named {@code name} (case ignored), or {@code defaultValue}. */
    public static <T> T findEnum(Class<T> type, String name, T defaultValue) {
        return findEnum(type, name, defaultValue, true);
    }

    /**
     * The constant of {@code type} named {@code name}: an enum constant, or a public static field of that type;
     * {@code defaultValue} when there is none.
     */
    public static <T> T findEnum(Class<T> type, String name, T defaultValue, boolean ignoreCase) {
        if (name == null) {
            return defaultValue;
        }
        // Surrounding white space in the name is ignored.
        String key = name.trim();
        // Enum constants match by name; with case ignored the first in declaration order wins.
        if (type.isEnum()) {
            for (T constant : type.getEnumConstants()) {
                String constantName = ((Enum<?>) constant).name();
                if (ignoreCase ? constantName.equalsIgnoreCase(key) : constantName.equals(key)) {
                    return constant;
                }
            }
            return defaultValue;
        }
        // For other classes only public static fields of a type assignable to type count; the
        // first match wins, and the order of getFields is not specified.
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && type.isAssignableFrom(field.getType())
                    && (ignoreCase ? field.getName().equalsIgnoreCase(key) : field.getName().equals(key))) {
                try {
                    // A field holding null gives null, not the default.
                    return type.cast(field.get(null));
                } catch (IllegalAccessException e) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Unlike findEnum, case must match.
     */
    public static <T> T findConstant(Class<T> type, String name, T defaultValue) {
        return findEnum(type, name, defaultValue, false);
    }

    public static <T> T findConstant(Class<T> type, String name, T defaultValue, boolean ignoreCase) {
        return findEnum(type, name, defaultValue, ignoreCase);
    }

    public static <E extends Enum<E>> E parseEnum(Class<E> type, String name, E defaultValue) {
        return findEnum(type, name, defaultValue, true);
    }

    /** The constant named {@code name} (case ignored), or null. */
    public static <E extends Enum<E>> E parseEnum(Class<E> type, String name) {
        return findEnum(type, name, null, true);
    }

    public static <E extends Enum<E>> E enumOrDefault(Class<E> type, String name, E defaultValue) {
        return findEnum(type, name, defaultValue, true);
    }

    public static <E extends Enum<E>> E valueOfOr(Class<E> type, String name, E defaultValue) {
        return findEnum(type, name, defaultValue, true);
    }

    public static <E extends Enum<E>> E enumValueOf(Class<E> type, String name) {
        return findEnum(type, name, null, true);
    }

    /** The constants of {@code type} by lower-case name. */
    public static <E extends Enum<E>> Map<String, E> mapOf(Class<E> type) {
        Map<String, E> map = new LinkedHashMap<>();
        for (E constant : type.getEnumConstants()) {
            // Names are lower-cased with Locale.ROOT; of two constants differing only in case the
            // later one stays.
            map.put(constant.name().toLowerCase(Locale.ROOT), constant);
        }
        return map;
    }

    public static <E extends Enum<E>> Map<String, E> newMap(Class<E> type) {
        return mapOf(type);
    }

    // ------------------------------------------------------------------ lists and arrays

    /** A new modifiable list of the items, typed as the caller needs. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> listOf(Object... items) {
        List<T> list = new ArrayList<>(items.length);
        for (Object item : items) {
            // Unchecked: a wrong element type shows only later, as a ClassCastException where the
            // element is used.
            list.add((T) item);
        }
        return list;
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // A modifiable copy; Arrays.asList alone would be fixed in size.
        return new ArrayList<>(Arrays.asList(items));
    }

    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> T[] concat(T[] first, T[] second) {
        // The result has first's runtime type, so an element of second that doesn't fit throws
        // ArrayStoreException.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** The elements of {@code all} that {@code allowed} also holds, in the order of {@code all}. */
    public static <T> T[] intersect(T[] allowed, T[] all) {
        // Membership by equals through a linear search, so the cost grows with the product of the
        // lengths; duplicates in all are all kept.
        List<T> keep = Arrays.asList(allowed);
        // copyOf with the new length gives an array of all's runtime type.
        return Arrays.stream(all).filter(keep::contains).toArray(n -> Arrays.copyOf(all, n));
    }

    public static <T> T first(Iterable<? extends T> items) {
        if (items == null) {
            return null;
        }
        Iterator<? extends T> it = items.iterator();
        return it.hasNext() ? it.next() : null;
    }

    public static <T> T firstOf(Iterable<? extends T> items) {
        return first(items);
    }

    public static <T> T firstOrNull(Iterable<? extends T> items) {
        return first(items);
    }

    /** Some element of the collection (the first the iteration gives), or null. */
    public static <T> T anyOf(Iterable<? extends T> items) {
        return first(items);
    }

    public static <T> int maxOf(Iterable<? extends T> items, ToIntFunction<? super T> value, int whenEmpty) {
        if (items == null) {
            return whenEmpty;
        }
        boolean any = false;
        // The flag tells an empty iterable apart from one whose maximum is Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for (T item : items) {
            max = Math.max(max, value.applyAsInt(item));
            any = true;
        }
        return any ? max : whenEmpty;
    }

    /** Removes from the list the elements that don't pass. */
    public static <T, C extends Collection<T>> C filterInPlace(C items, Predicate<? super T> keep) {
        // Removes in place, so the collection must allow removal; an unmodifiable one throws.
        items.removeIf(keep.negate());
        return items;
    }

    /** A new list of the elements that are instances of {@code type}. */
    public static <T> ArrayList<T> filterByType(Collection<?> items, Class<T> type) {
        ArrayList<T> result = new ArrayList<>();
        for (Object item : items) {
            if (type.isInstance(item)) {
                result.add(type.cast(item));
            }
        }
        return result;
    }

    /** The list's elements as {@code type}; elements of another type are left out. */
    public static <T> List<T> castList(Collection<?> items, Class<T> type) {
        // Null gives a new empty list instead of an exception.
        return items == null ? new ArrayList<>() : filterByType(items, type);
    }

    /** The texts that are not blank. */
    public static List<String> nonBlank(String[] texts) {
        List<String> result = new ArrayList<>();
        for (String text : texts) {
            if (!isBlank(text)) {
                result.add(text);
            }
        }
        return result;
    }

    public static CompletableFuture<Void> allOf(Collection<? extends CompletableFuture<?>> futures) {
        // An empty collection gives a future that is already complete.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]));
    }

    // ------------------------------------------------------------------ null handling and casts

    public static <T> T orDefault(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static <T> T defaultIfNull(T value, T defaultValue) {
        return orDefault(value, defaultValue);
    }

    public static <T> T nonNull(T value) {
        // Throws NullPointerException for null instead of returning it.
        return Objects.requireNonNull(value);
    }

    /** The optional's value, or the value itself when it isn't an optional; null when empty. */
    public static Object unwrapOrNull(Object value) {
        if (value instanceof Optional<?> o) {
            return o.orElse(null);
        }
        return value;
    }

    /** {@code mapper} applied to {@code value}, or {@code defaultValue} when the value is null. */
    public static <T, R> R applyOrDefault(T value, Function<? super T, ? extends R> mapper, R defaultValue) {
        return value == null ? defaultValue : mapper.apply(value);
    }

    public static <T, R> R mapOrDefault(T value, Function<? super T, ? extends R> mapper, R defaultValue) {
        return applyOrDefault(value, mapper, defaultValue);
    }

    public static <T, R> R mapOr(T value, Function<? super T, ? extends R> mapper, R defaultValue) {
        return applyOrDefault(value, mapper, defaultValue);
    }

    public static <T, R> R mapOut(T value, Function<? super T, ? extends R> mapper, R defaultValue) {
        return applyOrDefault(value, mapper, defaultValue);
    }

    public static <T, R> R safeGet(T value, Function<? super T, ? extends R> mapper, R defaultValue) {
        return applyOrDefault(value, mapper, defaultValue);
    }

    public static <T, R> R mapOrNull(T value, Function<? super T, ? extends R> mapper) {
        return applyOrDefault(value, mapper, null);
    }

    public static <T, R> R mapOrNull(T value, Function<? super T, ? extends R> mapper, R defaultValue) {
        return applyOrDefault(value, mapper, defaultValue);
    }

    public static <T> T cast(Object value, Class<T> type) {
        return cast(value, type, false);
    }

    /** The value as {@code type}; null when it is of another type, or a ClassCastException when {@code strict}. */
    public static <T> T cast(Object value, Class<T> type, boolean strict) {
        // isInstance is false for null, so null gives null even when strict.
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        if (strict && value != null) {
            throw new ClassCastException(value.getClass().getName() + " -> " + type.getName());
        }
        return null;
    }

    public static <T> T castOrNull(Object value, Class<T> type) {
        return cast(value, type, false);
    }

    public static <T> T safeCast(Object value, Class<T> type, boolean strict) {
        return cast(value, type, strict);
    }

    public static <T> T findInstance(Object value, Class<T> type) {
        return cast(value, type, false);
    }

    /** The component or its nearest parent that is an instance of {@code type}. */
    public static <T> T findAncestor(Component component, Class<T> type) {
        // The start component itself is tested first.
        for (Component c = component; c != null; c = c.getParent()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        return null;
    }

    /** The object to synchronise on: the shared owner when there is one, else the caller. */
    public static Object lockFor(Object owner, Object self) {
        return owner != null ? owner : self;
    }

    // ------------------------------------------------------------------ point readers

    /**
     * A reader that copies an element's x, y and z into the given {@code double[3]}, for lists of tuples or of
     * {@code double[]}/{@code float[]}; it answers false for elements it can't read. Null for an empty list.
     */
    public static BiPredicate<Object, double[]> pointReader(List<?> points) {
        // An empty list gives null, not a reader, so callers must test for it; the reader itself
        // doesn't use the list.
        if (points == null || points.isEmpty()) {
            return null;
        }
        return CollectionUtil::readPoint;
    }

    public static BiPredicate<Object, double[]> positionGetter(List<?> points) {
        return pointReader(points);
    }

    public static BiPredicate<Object, double[]> coordinateGetter(List<?> points) {
        return pointReader(points);
    }

    public static BiPredicate<Object, double[]> coordinateExtractor(List<?> points) {
        return pointReader(points);
    }

    public static BiPredicate<Object, double[]> coordinateReader(List<?> points) {
        return pointReader(points);
    }

    public static BiPredicate<Object, double[]> predicateFor(List<?> points) {
        return pointReader(points);
    }

    public static BiPredicate<Object, double[]> pointPredicate(List<?> points) {
        return pointReader(points);
    }

    public static BiPredicate<Object, double[]> compilePredicate(List<?> points) {
        return pointReader(points);
    }

    public static BiPredicate<Object, double[]> converterFor(List<?> points) {
        return pointReader(points);
    }

    public static BiPredicate<Object, double[]> vectorExtractor(List<?> points) {
        return pointReader(points);
    }

    /**
     * out must hold at least three values and is left unchanged when the answer is false; longer
     * arrays give their first three.
     */
    private static boolean readPoint(Object element, double[] out) {
        if (element instanceof Tuple3d t) {
            out[0] = t.x;
            out[1] = t.y;
            out[2] = t.z;
            return true;
        }
        if (element instanceof Tuple3f t) {
            out[0] = t.x;
            out[1] = t.y;
            out[2] = t.z;
            return true;
        }
        if (element instanceof double[] d && d.length >= 3) {
            out[0] = d[0];
            out[1] = d[1];
            out[2] = d[2];
            return true;
        }
        if (element instanceof float[] f && f.length >= 3) {
            out[0] = f[0];
            out[1] = f[1];
            out[2] = f[2];
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ streams and files

    public static CountingDataInput arrayInput(byte[] bytes) {
        return new CountingDataInput(new ByteArrayInputStream(bytes));
    }

    public static CountingDataInput bufferInput(ByteBuffer buffer) {
        // The slice starts at the buffer's position and moves on its own, so reading leaves the
        // caller's position alone; the bytes are shared.
        ByteBuffer view = buffer.slice();
        return new CountingDataInput(new InputStream() {
            @Override
            public int read() {
                // & 0xFF turns a byte into 0 to 255, so -1 only ever means the end.
                return view.hasRemaining() ? view.get() & 0xFF : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                if (!view.hasRemaining()) {
                    // A zero-length read gives 0 even at the end, as InputStream requires.
                    return len == 0 ? 0 : -1;
                }
                int n = Math.min(len, view.remaining());
                view.get(b, off, n);
                return n;
            }
        });
    }

    public static CountingDataInput streamInput(InputStream input) {
        return new CountingDataInput(input);
    }

    public static CountingDataInput fileStreamInput(FileInputStream input) {
        return new CountingDataInput(input);
    }

    public static CountingDataInput fileInput(File file) throws FileNotFoundException {
        return new CountingDataInput(new FileInputStream(file));
    }

    public static DataOutputStream streamOutput(OutputStream output) {
        return new DataOutputStream(output);
    }

    public static DataOutputStream randomAccessOutput(RandomAccessFile file) {
        // Writes go straight to the file at its pointer, unbuffered; closing this stream leaves
        // the file open.
        return new DataOutputStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                file.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                file.write(b, off, len);
            }
        });
    }

    public static DataOutputStream bufferOutput(ByteBuffer buffer) {
        return new DataOutputStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Writing past the buffer's limit throws BufferOverflowException, which is
                // unchecked.
                buffer.put((byte) b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                buffer.put(b, off, len);
            }
        });
    }

    /** Writes into the array from its start; writing past its end fails. */
    public static DataOutputStream arrayOutput(byte[] bytes) {
        return bufferOutput(ByteBuffer.wrap(bytes));
    }

    /**
     * The directory {@code name} under {@code base}, created when missing; with {@code clear} an existing one is
     * emptied first.
     */
    public static Path prepareSubdir(Path base, String name, boolean clear) {
        Path dir = base.resolve(name);
        try {
            if (clear && Files.isDirectory(dir)) {
                try (Stream<Path> walk = Files.walk(dir)) {
                    // Reverse order puts children before their parents, so every directory is
                    // empty when deleted; dir itself is kept.
                    List<Path> inside = walk.filter(p -> !p.equals(dir)).sorted(Comparator.reverseOrder()).toList();
                    for (Path p : inside) {
                        Files.delete(p);
                    }
                }
            }
            Files.createDirectories(dir);
        } catch (IOException e) {
            // Failures surface unchecked; anything deleted before the failure stays deleted.
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public static Path prepareOutput(Path base, String name, boolean clear) {
        return prepareSubdir(base, name, clear);
    }

    public static Path writeMarker(Path base, String name, boolean clear) {
        return prepareSubdir(base, name, clear);
    }

    public static Path ensureSubdir(Path base, String name, boolean clear) {
        return prepareSubdir(base, name, clear);
    }

    /** The icon of a class-path resource, or null when there is none. */
    public static Icon loadIcon(String resource) {
        if (resource == null) {
            return null;
        }
        // A name without a leading slash is made absolute, so it resolves from the class path root
        // rather than this class's package.
        URL url = CollectionUtil.class.getResource(resource.startsWith("/") ? resource : "/" + resource);
        return url == null ? null : new ImageIcon(url);
    }

    /** Starts the program {@code command} with the arguments, without waiting for it. */
    public static Process launch(String command, String[] args) {
        List<String> cmd = new ArrayList<>();
        cmd.add(command);
        cmd.addAll(Arrays.asList(args));
        try {
            // No shell runs the command, so arguments are passed as they are; the child's output
            // goes to this program's console.
            return new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** True unless the "swing.chooser" system property asks for the native chooser ("native"). */
    public static boolean useSwingChooser() {
        // Any value but "native", in any case, keeps the Swing chooser; unset means Swing.
        return !"native".equalsIgnoreCase(System.getProperty("swing.chooser", "swing"));
    }
}
