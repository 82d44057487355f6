package unnamed;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * The windows of the application that are open: dialogs register themselves when shown and leave when disposed, so
 * that they can be found, brought to front or closed together.
 */
public class WindowRegistry {

    /**
     * Created eagerly as one instance for the class.
     */
    private static final WindowRegistry current = new WindowRegistry();

    private final List<Window> windows = new ArrayList<>();

    /** The registry of this application. */
    public static WindowRegistry current() {
        return current;
    }

    public synchronized void register(Window window) {
        // Null and already registered windows are ignored, so each window is listed once.
        if (window != null && !windows.contains(window)) {
            windows.add(window);
        }
    }

    public synchronized void unregister(Window window) {
        // A window that is not registered is ignored.
        windows.remove(window);
    }

    /** The registered windows, in the order they registered. */
    public synchronized List<Window> getWindows() {
        return new ArrayList<>(windows);
    }

    /** Disposes every registered window. */
    public void disposeAll() {
        // Iterates over a copy and without the lock, so a window that unregisters while it is
        // disposed does not break the loop.
        for (Window window : getWindows()) {
            window.dispose();
        }
    }
}
