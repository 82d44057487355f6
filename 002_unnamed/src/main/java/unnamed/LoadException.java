package unnamed;

/**
 * Thrown when a document can't be loaded or saved.
 */
public class LoadException extends Exception {
    /**
     * A fixed value keeps serialized instances readable after the class changes.
     */
    private static final long serialVersionUID = 3388612609722094118L;

    public LoadException(String message) {
        super(message);
    }

    public LoadException(String message, Throwable cause) {
        super(message, cause);
    }

    public LoadException(Throwable cause) {
        super(cause);
    }
}
