package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting of the numbers, amounts, times and durations that dialogs show.
 */
public final class Dialogs {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private Dialogs() {
    }

    private static String fixed(double value, int fractionDigits) {
        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.getDefault()));
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        return format.format(value);
    }

    /** A coordinate or measure with three decimals. */
    public static String formatNumber(double value) {
        return fixed(value, 3);
    }

    /** A value with three decimals. */
    public static String formatValue(float value) {
        return fixed(value, 3);
    }

    /** A value with two decimals. */
    public static String format(double value) {
        return fixed(value, 2);
    }

    /** A whole amount with thousands grouping. */
    public static String formatAmount(long amount) {
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(amount);
    }

    /** Seconds as milliseconds. */
    public static long toMillis(long seconds) {
        return seconds * 1000L;
    }

    /** The date of a time in milliseconds since 1970. */
    public static Date dateOf(long millis) {
        return new Date(millis);
    }

    /** A time in milliseconds since 1970 as local date and time. */
    public static String formatTime(long millis) {
        return TIME_FORMAT.format(Instant.ofEpochMilli(millis));
    }

    /** A span of milliseconds as hours, minutes and seconds (h:mm:ss), signed. */
    public static String formatDelta(long millis) {
        Duration d = Duration.ofMillis(Math.abs(millis));
        String text = String.format("%d:%02d:%02d", d.toHours(), d.toMinutesPart(), d.toSecondsPart());
        return millis < 0 ? "-" + text : text;
    }

    /** A span of minutes as hours and minutes (h:mm). */
    public static String formatDuration(long minutes) {
        long m = Math.abs(minutes);
        String text = String.format("%d:%02d", m / 60, m % 60);
        return minutes < 0 ? "-" + text : text;
    }

    /** A number of days with its unit. */
    public static String formatDays(long days) {
        return days + (Math.abs(days) == 1 ? " day" : " days");
    }
}
