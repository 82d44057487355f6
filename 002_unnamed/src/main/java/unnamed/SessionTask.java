package unnamed;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Loads one document session in the background ({@link DocumentSession#load()}); when it is done the result is
 * kept and the done callback runs on the event thread.
 */
public class SessionTask extends SwingWorker<Analysis2, Void> {

    private final DocumentSession session;
    private Runnable onDone;
    /**
     * Volatile, as it is written on the event thread and may be read from another thread.
     */
    private volatile Analysis2 result;

    public SessionTask(DocumentSession session) {
        this.session = session;
    }

    public DocumentSession getSession() {
        return session;
    }

    /** The callback run on the event thread once the session is loaded (or failed to load). */
    public void setOnDone(Runnable onDone) {
        this.onDone = onDone;
    }

    /** The loaded content; null while loading and when loading failed. */
    public Analysis2 getResult() {
        return result;
    }

    @Override
    protected Analysis2 doInBackground() throws Exception {
        return session.load();
    }

    @Override
    protected void done() {
        try {
            // done runs once the background work has ended, so get returns at once.
            result = get();
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that code further up still sees it.
            Thread.currentThread().interrupt();
            result = null;
        } catch (ExecutionException e) {
            // The load's own exception is reported, not the wrapper around it.
            session.getReporter().error(e.getCause() != null ? e.getCause() : e);
            result = null;
        }
        // Runs after the result is set, so the callback can read getResult.
        if (onDone != null) {
            onDone.run();
        }
    }
}
