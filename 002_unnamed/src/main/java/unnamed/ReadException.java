package unnamed;

/**
 * Input could not be read into the object being built.
 */
public class ReadException extends Exception {

    /**
     * A fixed serial version keeps serialized instances readable across builds.
     */
    private static final long serialVersionUID = -6215760811834532904L;

    public ReadException(final String message) {
        super(message);
    }

    public ReadException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
