package unnamed;

/**
 * Encrypting or decrypting a stream or file failed: bad key, bad padding, or an I/O error underneath.
 */
public class CipherException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message alone; use the two-argument form to keep the cause.
     */
    public CipherException(String message) {
        super(message);
    }

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
