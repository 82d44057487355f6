package unnamed;

import java.io.File;

/**
 * Thrown when no file format is known for a file, so it can be neither read nor written.
 */
public class MissingFormatException extends ProcessingException {

    private static final long serialVersionUID = 1L;

    private final File file;

    public MissingFormatException(File file) {
        // The message is the file's path; a null file gives the message "null".
        super(String.valueOf(file));
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
