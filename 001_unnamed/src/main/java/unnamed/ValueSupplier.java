package unnamed;

/**
 * interface for proxying a value
 */
public interface ValueSupplier {
    Object get();
}
