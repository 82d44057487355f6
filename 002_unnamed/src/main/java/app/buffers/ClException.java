package app.buffers;

/**
 * An OpenCL operation failed: the context, program build, kernel launch or a buffer transfer.
 */
public class ClException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ClException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so that its stack trace is reported too.
     */
    public ClException(String message, Throwable cause) {
        super(message, cause);
    }
}
