package unnamed;

/**
 * Encrypting or decrypting a stream or file failed: bad key, bad padding, or an I/O error underneath.
 */
public class CryptoException extends Exception {

    /**
     * The fixed value keeps serialized forms readable across builds.
     */
    private static final long serialVersionUID = 1L;

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
