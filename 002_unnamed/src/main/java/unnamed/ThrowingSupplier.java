/*
 * Supplier whose supply method may throw InterruptedException, for code that can be interrupted
 * while producing a value.
 */
package unnamed;

@FunctionalInterface
public interface ThrowingSupplier<T> {
    T supply() throws InterruptedException;
}
