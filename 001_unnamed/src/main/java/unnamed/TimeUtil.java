package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clock readings and simple timing for diagnostics: laps measure the time since the previous lap
 * (or checkpoint) of the same thread and may log it.
 */
public final class TimeUtil {

    /**
     * Per thread, so laps on different threads never disturb each other. A thread's first lap
     * measures from its first use of this value.
     */
    private static final ThreadLocal<long[]> LAST = ThreadLocal.withInitial(() -> new long[] { System.nanoTime() });
    private static volatile long startMillis = System.currentTimeMillis();

    private TimeUtil() {
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static long currentNanos() {
        return System.nanoTime();
    }

    /** Marks the start of a measured period and returns the time in milliseconds. */
    public static long start() {
        startMillis = System.currentTimeMillis();
        // Also resets this thread's lap reference, so the next lap measures from here.
        LAST.get()[0] = System.nanoTime();
        return startMillis;
    }

    /** The time in milliseconds at the end of a measured period. */
    public static long end() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since the last lap or checkpoint of this thread; logged at debug level when log is set. */
    public static long lap(boolean log) {
        long now = System.nanoTime();
        long[] last = LAST.get();
        // nanoTime does not jump when the wall clock is changed. Integer division truncates, so
        // 1.9 ms counts as 1 ms.
        long elapsed = (now - last[0]) / 1_000_000L;
        last[0] = now;
        if (log) {
            // Index 0 is getStackTrace and index 1 is lap, so index 2 is the method that called
            // lap.
            StackTraceElement caller = Thread.currentThread().getStackTrace().length > 2
                    ? Thread.currentThread().getStackTrace()[2] : null;
            Log.logger.debug("lap " + (caller != null ? caller.getFileName() + ":" + caller.getLineNumber() : "")
                    + " " + elapsed + " ms");
        }
        return elapsed;
    }

    /** Same as lap. */
    public static long checkpoint(boolean log) {
        return lap(log);
    }

    /** Logs the message with the milliseconds elapsed since startMillis. */
    public static void logElapsed(String message, long startMillis) {
        Log.logger.info(message + (System.currentTimeMillis() - startMillis) + " ms");
    }

    /** A time in milliseconds since the epoch as local date and time. */
    public static String format(long millis) {
        // SimpleDateFormat keeps state between calls, so a new one is made per call. It uses the
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
    }

    /** A duration as seconds with three decimals, such as "1.250 s". */
    public static String formatTime(long millis) {
        // Locale.US keeps the decimal point a dot. For example, 1250 gives "1.250 s".
        return String.format(java.util.Locale.US, "%.3f s", millis / 1000.0);
    }
}
