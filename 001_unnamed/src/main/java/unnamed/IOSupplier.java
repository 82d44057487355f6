package unnamed;

import java.io.IOException;

/**
 * Supplier interface that may throw I/O exceptions.
 * @param <T> The result type.
 */
@FunctionalInterface
public interface IOSupplier<T> { 
  T get() throws IOException, Error;
}
