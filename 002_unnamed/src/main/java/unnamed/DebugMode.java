package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The debug mode of the application, read from system properties: "debug" switches debug output
 * on, "debug.active" the debug features too. The hooks log while debugging is on.
 */
public final class DebugMode {

    private static final Logger LOG = LogManager.getLogger(DebugMode.class);

    private DebugMode() {
    }

    public static boolean isEnabled() {
        // Boolean.getBoolean is true only for the value "true", in any case. It is read on every
        // call, so setting the property later takes effect.
        return Boolean.getBoolean("debug");
    }

    public static boolean isDebug() {
        return isEnabled();
    }

    /** Whether the debug features (extra menus, checks) are on. */
    public static boolean isActive() {
        return Boolean.getBoolean("debug.active");
    }

    /** Logs the caller's stack. */
    public static void trace() {
        if (isEnabled()) {
            // The Throwable only carries the caller's stack into the log; it is never thrown.
            LOG.debug("trace", new Throwable("trace"));
        }
    }

    /** Logs the stacks of all threads. */
    public static void dump() {
        if (!isEnabled()) {
            return;
        }
        StringBuilder sb = new StringBuilder("thread dump");
        // getAllStackTraces is a snapshot; threads started after it are not listed.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            sb.append('\n').append(e.getKey().getName());
            for (StackTraceElement el : e.getValue()) {
                sb.append("\n    at ").append(el);
            }
        }
        LOG.debug(sb.toString());
    }

    /** The name of this computer, or "localhost" if it cannot be found. */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
