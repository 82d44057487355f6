package unnamed;

import java.io.File;

/**
 * A document's file is missing, is not a regular file, or is not set.
 */
public class UnreadableFileException extends ProcessingException {

    private static final long serialVersionUID = 2290875337094733185L;

    /**
     * Transient: after deserialization getFile gives null, while the message still holds the path
     * text.
     */
    private final transient File file;

    public UnreadableFileException(final File file) {
        // A null file gives the message "null".
        super(String.valueOf(file));
        this.file = file;
    }

    /** The file that could not be read, or null if none was set. */
    public File getFile() {
        return this.file;
    }
}
