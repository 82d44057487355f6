package unnamed;

import javax.swing.SwingUtilities;

/**
 * The services the session offers to the entry table and its views: the validator of the tracked files, the table
 * that acts on entries, and the dispatcher that runs the callbacks of changed entries.
 */
public class Services {

    private FileWatchValidator validator = new FileWatchValidator(ValidationMode.DEFAULT);

    private final Dispatcher dispatcher = new Dispatcher();

    public FileWatchValidator getValidator() {
        return validator;
    }

    public void setValidator(FileWatchValidator validator) {
        this.validator = validator;
    }

    /** The entry table of the current session; null while there is none. */
    public EntryTable2 getEntryActions() {
        AppContext2 session = AppContext2.getSession();
        // Null when there is no session.
        return session != null ? session.getEntryTable() : null;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    /** Runs callbacks: on the Swing event thread when asked to, else right away on the calling thread. */
    public static class Dispatcher {

        public void dispatch(Runnable callback, boolean onEventThread) {
            if (callback == null) {
                return;
            }
            // On the event thread the callback runs at once, synchronously; elsewhere invokeLater
            // returns before it has run.
            if (onEventThread && !SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(callback);
            } else {
                callback.run();
            }
        }
    }
}
