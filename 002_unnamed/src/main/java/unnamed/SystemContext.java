package unnamed;

import java.awt.Window;

/**
 * The application's system-wide context: it keeps track of the open windows through the window registry.
 */
public class SystemContext {

    /**
     * Made when the class loads, with the registry that is current then; later calls never pick
     * another registry.
     */
    private static final SystemContext instance = new SystemContext(WindowRegistry.current());

    private final WindowRegistry windows;

    private SystemContext(WindowRegistry windows) {
        this.windows = windows;
    }

    public static SystemContext getInstance() {
        return instance;
    }

    public void registerWindow(Window window) {
        // Every window goes through the one registry kept since the class loaded.
        windows.register(window);
    }

    public void unregisterWindow(Window window) {
        windows.unregister(window);
    }

    public WindowRegistry getWindows() {
        return windows;
    }
}
