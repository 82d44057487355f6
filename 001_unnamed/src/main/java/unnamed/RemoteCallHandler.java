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

    /**
     * The front end that shows the settings which the later starts and the settings dialogs change, to be refreshed
     * once they did: the handler itself when it is the front end (the desktop window), else the application's one.
     */
    default FrontEnd getSettings() {
        // The desktop window is its own front end, so it is returned without asking the
        // application context.
        if (this instanceof FrontEnd frontEnd) {
            return frontEnd;
        }
        AppContext3 context = AppContext3.getInstance();
        // Null when there is no application context.
        return context != null ? context.getController() : null;
    }
}
