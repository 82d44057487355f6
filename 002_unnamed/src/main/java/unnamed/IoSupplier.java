package unnamed;

import java.io.IOException;

/**
 * A simple supplier that throws an {@code IOException}.
 *
 * @param <T> the type of supplied value.
 */
@FunctionalInterface
public interface IoSupplier<T> {

  T get() throws IOException, Error;
}
