package app.buffers;

/**
 * An OpenCL buffer couldn't be created, written or read: too large for the device, or released.
 */
public class ClBufferException extends ClException {

    /**
     * Serialized form version; the class adds no fields to its parent's.
     */
    private static final long serialVersionUID = 1L;

    public ClBufferException(String message) {
        super(message);
    }

    public ClBufferException(String message, Throwable cause) {
        super(message, cause);
    }
}
