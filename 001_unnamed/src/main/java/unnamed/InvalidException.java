package unnamed;

/**
 * Thrown when input is invalid; reported to the user with its message only, without a stack trace.
 */
public class InvalidException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidException(String message) {
        super(message);
    }

    /**
     * The cause is kept; the user still sees only the message.
     */
    public InvalidException(String message, Throwable cause) {
        super(message, cause);
    }
}
