package unnamed;

/**
 * Writes durations for tables: hours, minutes and seconds as "h:mm:ss".
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    /** The duration of the given milliseconds as "h:mm:ss" (a negative one with a leading minus). */
    public static String format(long millis) {
        String sign = millis < 0 ? "-" : "";
        long seconds = Math.abs(millis) / 1000L;
        long hours = seconds / 3600L;
        long minutes = (seconds / 60L) % 60L;
        return String.format("%s%d:%02d:%02d", sign, hours, minutes, seconds % 60L);
    }
}
