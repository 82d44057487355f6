package unnamed;

/**
 * Thrown when a cached stream cannot be used now, for instance because another reader holds it.
 */
public class StreamException extends Exception {

    private static final long serialVersionUID = 1L;

    public StreamException() {
        super();
    }

    public StreamException(String message) {
        super(message);
    }
}
