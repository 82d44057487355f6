package unnamed;

import java.io.File;

/**
 * Thrown when a document file is missing or none of the known formats reads it.
 */
public class NotFoundException extends LoadException {

    private static final long serialVersionUID = 1L;

    private final File file;

    public NotFoundException(File file) {
        // The message is the file's path; a null file gives "null".
        super(String.valueOf(file));
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
