package unnamed;

/**
 * Shows that a selection task is running: while it runs, the application's progress panel shows
 * the task's message with a busy (indeterminate) bar.
 */
public class ProgressTracker2 {

    private final AbstractSelectionTask task;
    private final String message;
    private ProgressPanel panel;

    public ProgressTracker2(AbstractSelectionTask task, String message) {
        this.task = task;
        this.message = message;
    }

    public AbstractSelectionTask getTask() {
        return task;
    }

    public boolean isRunning() {
        // Running exactly while a shown panel is held.
        return panel != null;
    }

    /** Shows the message in the progress panel; does nothing without an application window. */
    public void start() {
        AppContext2 context = AppContext2.getInstance();
        ProgressPanel target = context != null ? context.getProgressPanel() : null;
        if (target == null) {
            return;
        }
        ProgressPanel.start(target, message, 0.0);
        // Set after the panel is started, so the busy bar replaces the 0 it was started with.
        target.setIndeterminate(true);
        // Stored only once shown, so stop does nothing after a start that returned early.
        panel = target;
    }

    /** Hides the progress panel again if start showed it. */
    public void stop() {
        if (panel == null) {
            return;
        }
        // Reset before hiding so the panel is not left busy for its next user.
        panel.setIndeterminate(false);
        ProgressPanel.hide(panel);
        // Cleared so a second stop does nothing and isRunning answers false.
        panel = null;
    }
}
