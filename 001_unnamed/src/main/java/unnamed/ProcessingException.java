/*
 * A checked exception, so callers must catch or declare it; its constructors hand Exception a
 * message, a cause, or both.
 */
package unnamed;

/**
 * Loading, processing or writing a document failed.
 */
public class ProcessingException extends Exception {

    private static final long serialVersionUID = 5981127265130858310L;

    public ProcessingException(final String message) {
        super(message);
    }

    public ProcessingException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public ProcessingException(final Throwable cause) {
        super(cause);
    }
}
