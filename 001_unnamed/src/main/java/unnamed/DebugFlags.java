package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Debug switches read from system properties at start-up, and the hooks that debug builds call at
 * interesting points: they log what happens while debugging is on and do nothing otherwise.
 */
public final class DebugFlags {

    /**
     * Every hook below logs at debug level only, so nothing shows unless this logger is set to
     * debug.
     */
    private static final Logger LOG = LogManager.getLogger(DebugFlags.class);

    /** Whether debugging is switched on (system property "debug"). */
    public static final boolean ENABLED = Boolean.getBoolean("debug");

    /** Whether log output is switched off (system property "debug.silent"). */
    private static final boolean SILENT = Boolean.getBoolean("debug.silent");

    /**
     * Counts every trigger, even while debugging is off or suspended, so the count is the number
     * of calls.
     */
    private static final AtomicInteger TRIGGERS = new AtomicInteger();

    /**
     * Volatile so that a suspend or resume on one thread is seen by hooks running on others.
     */
    private static volatile boolean suspended;

    /** The shared counters. Callers take their normal path while these are set (non-null). */
    private static Counter2[] counters = new Counter2[0];

    private DebugFlags() {
    }

    /** Whether debugging is on and not suspended. */
    public static boolean isEnabled() {
        // ENABLED is fixed when the class loads. Suspending only masks it and never turns
        // debugging on.
        return ENABLED && !suspended;
    }

    public static boolean enabled() {
        return isEnabled();
    }

    /**
     * Unlike isEnabled, this ignores suspend().
     */
    public static boolean isDebug() {
        return ENABLED;
    }

    public static boolean isSilent() {
        return SILENT;
    }

    public static Counter2[] getCounters() {
        return counters;
    }

    public static void setCounters(Counter2[] values) {
        counters = values;
    }

    /** Suspends the debug output until {@link #resume()}. */
    public static void suspend() {
        suspended = true;
    }

    public static void resume() {
        suspended = false;
    }

    /** Counts a debug trigger point and logs where it was reached. */
    public static void trigger() {
        int n = TRIGGERS.incrementAndGet();
        if (isEnabled()) {
            // The Throwable is never thrown. It is made only to log the stack of the caller.
            LOG.debug("trigger " + n, new Throwable("trigger point"));
        }
    }

    /** How many trigger points were reached. */
    public static int getTriggerCount() {
        return TRIGGERS.get();
    }

    /** Logs the memory state of the process. */
    public static void logState() {
        if (isEnabled()) {
            Runtime rt = Runtime.getRuntime();
            // Whole megabytes, rounded down by integer division: 1,572,864 bytes used shows as 1
            // MB.
            LOG.debug("memory: used " + (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024) + " MB of "
                    + rt.maxMemory() / (1024 * 1024) + " MB, threads " + Thread.activeCount());
        }
    }

    /** Logs the caller's stack, to verify the path that reached it. */
    public static void verify() {
        if (isEnabled()) {
            LOG.debug("reached from", new Throwable("verify"));
        }
    }

    /** The name of this computer, or "localhost" if it cannot be found. */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // A missing host name falls back to a fixed name rather than failing.
            return "localhost";
        }
    }
}
