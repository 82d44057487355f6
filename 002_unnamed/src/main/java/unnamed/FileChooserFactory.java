package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

/**
 * Shows the JavaFX file and directory choosers from Swing code and waits for the choice.
 */
public final class FileChooserFactory {

    /**
     * Volatile, and only set inside the synchronized startToolkit, so the toolkit is started once.
     */
    private static volatile boolean toolkitStarted;

    private FileChooserFactory() {
    }

    private static synchronized void startToolkit() {
        if (!toolkitStarted) {
            // Creating a JFXPanel starts the JavaFX toolkit, which the Platform calls below need.
            new JFXPanel();
            // Keeps the toolkit running after its last window closes, so later choosers can still
            // be shown.
            Platform.setImplicitExit(false);
            toolkitStarted = true;
        }
    }

    /** runs the job on the JavaFX thread and waits for its result */
    private static <T> T onFxThread(java.util.function.Supplier<T> job) {
        startToolkit();
        // On the FX thread already: run the job directly, because waiting there for runLater would
        // never end.
        if (Platform.isFxApplicationThread()) {
            return job.get();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<RuntimeException> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The finally block counts down whatever the job does, so the waiting thread is always
        // released.
        Platform.runLater(() -> {
            try {
                result.set(job.get());
            } catch (RuntimeException e) {
                failure.set(e);
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and null is returned, so callers get null as they do
            // for pickFile.
            Thread.currentThread().interrupt();
            return null;
        }
        if (failure.get() != null) {
            // A runtime failure inside the job is thrown again on the calling thread.
            throw failure.get();
        }
        return result.get();
    }

    private static File existingDirectory(File dir) {
        File d = dir;
        // Walks up to the nearest existing directory, so a file or a missing folder still gives a
        // starting place. For example, "/a/b/c.txt" gives "/a" when only "/a" exists. The result
        // is null when no ancestor exists.
        while (d != null && !d.isDirectory()) {
            d = d.getParentFile();
        }
        return d;
    }

    /**
     * Shows a file chooser.
     * @param mode open one, open several or save one file
     * @param initialDirectory directory shown first (or a file in it), null for the default
     * @param defaultFileName file name proposed, null for none
     * @param filters the extension filters offered; the first is selected
     * @return the chosen files with the filter selected; no files when the chooser was cancelled
     */
    public static FileSelection create(ChooserMode mode, File initialDirectory, String defaultFileName,
            List<ExtensionFilter> filters) {
        return create(mode, initialDirectory, defaultFileName, filters, null, null);
    }

    /**
     * Shows a file chooser with the title (none when null) and the selected filter (the first when null or not
     * offered); see {@link #create(ChooserMode, File, String, List)}.
     */
    public static FileSelection create(ChooserMode mode, File initialDirectory, String defaultFileName,
            List<ExtensionFilter> filters, ExtensionFilter selectedFilter, String title) {
        return onFxThread(() -> {
            FileChooser chooser = new FileChooser();
            if (title != null) {
                chooser.setTitle(title);
            }
            File dir = existingDirectory(initialDirectory);
            if (dir != null) {
                chooser.setInitialDirectory(dir);
            }
            // An empty name counts as none.
            if (defaultFileName != null && !defaultFileName.isEmpty()) {
                chooser.setInitialFileName(defaultFileName);
            }
            if (filters != null && !filters.isEmpty()) {
                chooser.getExtensionFilters().addAll(filters);
                // The asked filter is selected only if it is among those offered; otherwise the
                // first is.
                chooser.setSelectedExtensionFilter(selectedFilter != null && filters.contains(selectedFilter)
                        ? selectedFilter : filters.get(0));
            }
            List<File> files;
            switch (mode) {
                case OPEN_MULTIPLE: {
                    // A null result means cancelled. The files are copied into a new list; only
                    // this branch returns a list that can be changed.
                    List<File> chosen = chooser.showOpenMultipleDialog(null);
                    files = chosen == null ? Collections.emptyList() : new ArrayList<>(chosen);
                    break;
                }
                case SAVE_ONE: {
                    File chosen = chooser.showSaveDialog(null);
                    files = chosen == null ? Collections.emptyList() : Collections.singletonList(chosen);
                    break;
                }
                case OPEN_ONE:
                // Any other mode opens a single file.
                default: {
                    File chosen = chooser.showOpenDialog(null);
                    files = chosen == null ? Collections.emptyList() : Collections.singletonList(chosen);
                    break;
                }
            }
            // The filter is read after the dialog closes, so it is the user's final choice.
            return new FileSelection(files, chooser.getSelectedExtensionFilter());
        });
    }

    public static FileSelection showFileDialog(ChooserMode mode, File initialDirectory, List<ExtensionFilter> filters) {
        // Proposes no file name, uses no title, and selects the first filter.
        return create(mode, initialDirectory, null, filters);
    }

    /** shows a file chooser with the title; the chosen file, null when cancelled */
    public static File pickFile(ChooserMode mode, File initialDirectory, LocalizedMessage title) {
        FileSelection selection = onFxThread(() -> {
            FileChooser chooser = new FileChooser();
            if (title != null) {
                chooser.setTitle(title.toString());
            }
            File dir = existingDirectory(initialDirectory);
            if (dir != null) {
                chooser.setInitialDirectory(dir);
            }
            // Every mode except SAVE_ONE opens one file, OPEN_MULTIPLE included.
            File chosen = mode == ChooserMode.SAVE_ONE ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
            return new FileSelection(chosen == null ? Collections.emptyList() : Collections.singletonList(chosen),
                    null);
        });
        // A null selection comes from an interrupted wait.
        return selection == null ? null : selection.getFirstFile();
    }

    /** shows a directory chooser; the chosen directory, null when cancelled */
    public static File showDirectoryDialog(ChooserMode mode, File initialDirectory, LocalizedMessage title) {
        return onFxThread(() -> {
            DirectoryChooser chooser = new DirectoryChooser();
            if (title != null) {
                chooser.setTitle(title.toString());
            }
            File dir = existingDirectory(initialDirectory);
            if (dir != null) {
                chooser.setInitialDirectory(dir);
            }
            // Null when the user cancels.
            return chooser.showDialog(null);
        });
    }
}
