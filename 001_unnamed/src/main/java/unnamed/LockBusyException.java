package unnamed;

/**
 * Thrown when a lock is held by someone else and the caller asked not to wait for it.
 */
public class LockBusyException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with no detail message.
     */
    public LockBusyException() {
        super();
    }

    /**
     * The message becomes the detail text that getMessage() returns.
     */
    public LockBusyException(String message) {
        super(message);
    }
}
