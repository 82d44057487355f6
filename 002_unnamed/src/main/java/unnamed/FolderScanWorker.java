/*
 * The scan runs off the event thread and writes the scanner's busy, count and panel fields; done
 * then runs on the event thread. The caller's list changes only after a scan succeeds.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Scans a folder for model files in the background: the scanner's progress panel follows the scan, and the models
 * found replace the scanner's list when it is done.
 */
public class FolderScanWorker extends SwingWorker<List<Model>, Void> {

    private final FolderScanner scanner;
    private final List<Model> files;
    private final File baseFolder;

    public FolderScanWorker(FolderScanner scanner, List<Model> files, File baseFolder) {
        this.scanner = scanner;
        this.files = files;
        this.baseFolder = baseFolder;
    }

    @Override
    protected List<Model> doInBackground() {
        scanner.busy = true;
        // scanFiles fills a fresh list, and the callback reports the fraction done and the models
        // found so far.
        return scanner.scanFiles(baseFolder, new ArrayList<>(), (fraction, found) -> {
            scanner.count = found;
            if (scanner.panel != null) {
                scanner.panel.setFraction(fraction);
            }
        });
    }

    @Override
    protected void done() {
        try {
            List<Model> found = get();
            // Replacing the contents in place lets every holder of this list see the new models.
            files.clear();
            files.addAll(found);
            scanner.count = found.size();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.logger.error(Log.stackTrace(e.getCause()));
        } finally {
            // Runs whatever the outcome, so busy is cleared even when the scan failed.
            scanner.busy = false;
            if (scanner.panel != null) {
                scanner.panel.finish();
            }
        }
    }
}
