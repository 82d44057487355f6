package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Lists the files of a folder that a filter accepts; {@link #refresh()} lists them again. */
public class FileFilterTask {

    private File folder;
    private FileFilter filter;
    private final List<File> files = new ArrayList<>();

    public FileFilterTask() {
    }

    public FileFilterTask(File folder, FileFilter filter) {
        this.folder = folder;
        this.filter = filter;
        // Lists at once; setFolder and setFilter do not refresh by themselves.
        refresh();
    }

    public void setFolder(File folder) {
        this.folder = folder;
    }

    public void setFilter(FileFilter filter) {
        this.filter = filter;
    }

    /** Lists again the files of the folder that the filter accepts, sorted by name. */
    public void refresh() {
        files.clear();
        // Without a folder the list stays empty.
        if (folder == null) {
            return;
        }
        // listFiles gives null when the folder is not a directory or cannot be read; the list then
        // stays empty.
        File[] found = filter == null ? folder.listFiles() : folder.listFiles(filter);
        if (found != null) {
            // Sorted in File's natural order, which compares paths as the platform does.
            Arrays.sort(found);
            files.addAll(Arrays.asList(found));
        }
    }

    /** The files found by the last {@link #refresh()}. */
    public List<File> getFiles() {
        // A read-only view that changes with each refresh.
        return Collections.unmodifiableList(files);
    }
}
