package unnamed;

import java.awt.Component;

/**
 * The size of the application's main window now, as the settings save it for the next start; the size of the
 * views set before when there is no window.
 */
public final class WindowState {

    private WindowState() {
    }

    private static Component window() {
        // No instance yet means no window, and the view size is used.
        AppContext5 application = AppContext5.getInstance();
        return application != null ? application.getWindow() : null;
    }

    public static int getWidth() {
        Component window = window();
        // A window not laid out yet reports width 0, so the view width stands in.
        return window != null && window.getWidth() > 0 ? window.getWidth() : AppContext.getViewWidth();
    }

    public static double getHeight() {
        Component window = window();
        return window != null && window.getHeight() > 0 ? window.getHeight() : AppContext.getViewHeight();
    }
}
