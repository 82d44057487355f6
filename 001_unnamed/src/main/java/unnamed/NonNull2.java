package unnamed;

/**
 * Thrown when an OpenCL buffer or kernel can't be created on the device.
 */
public class NonNull2 extends RuntimeException {
    private static final long serialVersionUID = -7036493618553941402L;

    public NonNull2(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause. The exception is unchecked, so callers need not
     * declare it.
     */
    public NonNull2(String message, Throwable cause) {
        super(message, cause);
    }
}
