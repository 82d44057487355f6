package unnamed;

import java.io.IOException;

/**
 * Consumer interface that throws I/O exceptions.
 * @param <T> The object type
 */
@FunctionalInterface
public interface IOConsumer<T> { 
  void accept(T value) throws IOException;
}
