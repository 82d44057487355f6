package unnamed;

import java.awt.Component;

/**
 * Helpers of the application's windows: which kind of view a component is part of.
 */
public class AppUtils {

    /** The view the owner's tasks act for: their dialogs are shown over its frame. */
    private final AppContext view;

    public AppUtils(AppContext view) {
        this.view = view;
    }

    public AppContext getView() {
        return view;
    }

    /**
     * The kind of the view the component is part of: the type of the nearest view (an {@link AppContext}) among the
     * component and its parents; UNKNOWN for a component outside any view (such as the group browser's tree).
     */
    public static ViewType viewTypeOf(Component component) {
        // Starts at the component itself and walks up, so the innermost enclosing view decides.
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof AppContext view) {
                // A view without a type counts as UNKNOWN.
                return view.getViewType() != null ? view.getViewType() : ViewType.UNKNOWN;
            }
        }
        return ViewType.UNKNOWN;
    }

    /** The status line of the application: the message given last, empty until one is given. */
    private static volatile String status = "";

    public static String getStatus() {
        return status;
    }

    /** Writes the message to the log and makes it the status line; an empty message clears the line. */
    public static void logMessage(String message) {
        // Null and empty messages are not logged but still clear the status line.
        if (message != null && !message.isEmpty()) {
            Log.logger.info(message);
        }
        status = message == null ? "" : message;
    }
}
