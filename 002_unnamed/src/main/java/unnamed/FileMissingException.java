package unnamed;

import java.io.File;

/**
 * Thrown when the file of a document to load or save does not exist.
 */
public class FileMissingException extends LoadException {

    private static final long serialVersionUID = 1L;

    private final File file;

    public FileMissingException(File file) {
        // The message shows the file's path, or "null" when no file is given.
        super("file not found: " + file);
        this.file = file;
    }

    /** the missing file */
    public File getFile() {
        return file;
    }
}
