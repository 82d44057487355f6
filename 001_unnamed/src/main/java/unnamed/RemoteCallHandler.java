package unnamed;

import java.util.Map;

/**
 * What a running program does with the calls that a later start of it hands over through the
 * local RMI registry ({@link ServiceLauncher}): take over the options of its command line, and
 * show its main window to put a message over.
 */
public interface RemoteCallHandler {

    /** Takes over the options of the later start; {@code true} if they were handled. */
    boolean handle(Map<String, String> args);

    /** Brings the main window up and returns it, or {@code null} if there is none. */
    CommandFrame openWindow();
}
