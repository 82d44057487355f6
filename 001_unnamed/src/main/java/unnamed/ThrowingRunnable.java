package unnamed;

/**
 * Represents a runnable that may throw a checked exception.
 * @param <E> An exception type.
 * @see Runnable
 */
@FunctionalInterface
public interface ThrowingRunnable<E extends Exception> { 
  void run() throws E;
}
