package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens the documents of the open work ({@link App}) with progress tasks: at once on the caller's thread or in the
 * background, one document after the other. A loaded document joins the open work's projectors.
 */
public class ContextManager {

    /**
     * There is a single daemon thread, so background loads run one after another in the order they
     * were queued. The thread does not keep the JVM alive.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "document-loader");
        thread.setDaemon(true);
        return thread;
    });

    /** Starts the task on the background workers. */
    public void submit(ProgressTask task) {
        // A null task is ignored.
        if (task != null) {
            task.execute();
        }
    }

    /**
     * Loads the document on the caller's thread; with {@code reload} it drops what it holds and is read again. The
     * task shows the progress. Returns true when the document is loaded afterwards.
     */
    public boolean load(Geometry2 document, boolean reload, ProgressTask task) {
        if (document == null) {
            return false;
        }
        if (task != null) {
            task.setPercentDone(0);
        }
        if (reload) {
            document.reload();
        } else {
            document.init();
        }
        // The document joins the open work's projectors whether or not it ended up loaded; the
        // return value reports that. Without an open work it is only loaded.
        App app = App.getInstance();
        if (app != null) {
            app.addProjector(document);
        }
        if (task != null) {
            task.setPercentDone(100);
        }
        return document.isLoaded();
    }

    /**
     * Loads the document in the background after {@code delayMillis}, then runs the task to its end; with
     * {@code select} the document then becomes the selected one of the open work and the source of the selection.
     */
    public ProgressTask loadTask(Geometry2 document, ProgressTask task, int delayMillis, boolean select) {
        ProgressTask progress = task != null ? task : ProgressTask.newInstance();
        if (select && document != null) {
            // The callback is set before the load is queued, so it is in place when the task runs.
            // The selection source is set even when loading failed; the selected projector is set
            // only when loading succeeded.
            progress.setCallback(() -> {
                App app = App.getInstance();
                if (app != null && document.isLoaded()) {
                    app.setSelectedProjector(document);
                }
                SelectionManager.getInstance().setSource(document);
            });
        }
        loader.submit(() -> {
            // A delay of zero or less means no wait.
            if (delayMillis > 0) {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and both the load and the task are skipped,
                    // so the returned progress never runs.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            load(document, false, progress);
            // The task, and its callback with it, runs on the loader thread after the load.
            submit(progress);
        });
        return progress;
    }

    /** The document the user works on: the selected one of the open work, else the source of the selection. */
    public Geometry2 currentDocument() {
        App app = App.getInstance();
        if (app != null && app.getSelectedProjector() instanceof Geometry2 document) {
            return document;
        }
        return SelectionManager.getActiveDocument();
    }
}
