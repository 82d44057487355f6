package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats numbers and durations for display in tables and fields: decimals with at most three
 * fraction digits and a dot separator, and durations in the largest unit that fits them.
 */
public final class TimeFormat {

    /**
     * DecimalFormat is not thread-safe, so each thread gets its own instance. Locale.US keeps the
     * dot separator whatever the default locale.
     */
    private static final ThreadLocal<DecimalFormat> DECIMAL =
            ThreadLocal.withInitial(() -> new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)));

    private TimeFormat() {
    }

    /** The value with at most three fraction digits, such as "1.25" or "-0.5". */
    public static String format(double value) {
        String text = DECIMAL.get().format(value);
        // Small negative values round to "-0", as -0.0001 does, and are shown as "0".
        return "-0".equals(text) ? "0" : text;
    }

    public static String format(float value) {
        return format((double) value);
    }

    /** The whole value in decimal digits without grouping. */
    public static String format(long value) {
        return Long.toString(value);
    }

    /** A duration in milliseconds as hours, minutes and seconds: "h:mm:ss", with ".mmm" when not whole seconds. */
    public static String formatDuration(long millis) {
        String sign = millis < 0 ? "-" : "";
        long ms = Math.abs(millis);
        // 3723004 ms gives "1:02:03.004". Hours are not capped at 24.
        long hours = ms / 3_600_000L;
        long minutes = ms / 60_000L % 60;
        long seconds = ms / 1000L % 60;
        long rest = ms % 1000L;
        String text = String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, seconds);
        return rest == 0 ? text : text + String.format(Locale.US, ".%03d", rest);
    }

    /** Writes the header of a saved data file: the text as a UTF string (empty when null). */
    public static void writeHeader(java.io.DataOutputStream out, String header) throws java.io.IOException {
        // writeUTF stores modified UTF-8 after a two-byte length, so a header over 65535 encoded
        // bytes throws UTFDataFormatException.
        out.writeUTF(header != null ? header : "");
    }

    /**
     * Writes the header line of a saved record list: the names of the columns each record writes, in the order and
     * with the separator of {@link Record3#serialize()}.
     */
    public static void writeHeader(java.io.DataOutputStream out) throws java.io.IOException {
        // writeBytes writes only the low byte of each char, which is enough for this ASCII text.
        out.writeBytes("name;title;description;value;key;\n");
    }

    /** The largest unit in which the duration (in milliseconds) is at least one; MILLISECONDS for less than a second. */
    public static DurationUnit pickUnit(long millis) {
        long ms = Math.abs(millis);
        DurationUnit best = DurationUnit.MILLISECONDS;
        for (DurationUnit unit : DurationUnit.values()) {
            // The pick does not depend on the order of the constants. Of units with equal millis,
            // the later one wins. When no unit fits, MILLISECONDS stays the result.
            if (unit.getMillis() <= ms && unit.getMillis() >= best.getMillis()) {
                best = unit;
            }
        }
        return best;
    }

    public static DurationUnit unitFor(long millis) {
        return pickUnit(millis);
    }

    public static DurationUnit of(long millis) {
        return pickUnit(millis);
    }
}
