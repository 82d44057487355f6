/*
 * Runnable whose run may throw the checked exception type E.
 */
package unnamed;

@FunctionalInterface
public interface ThrowingRunnable<E extends Exception> {
    void run() throws E;
}
