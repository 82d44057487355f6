package unnamed;

/**
 * Something with a key that identifies it among its kind.
 */
public interface Identifiable {

    /**
     * The key must tell apart objects of the same kind.
     */
    String getKey();
}
