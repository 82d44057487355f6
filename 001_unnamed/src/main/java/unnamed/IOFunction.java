package unnamed;

import java.io.IOException;

/**
 * Function interface that throws I/O exceptions.
 * @param <T> The input type.
 * @param <R> The return type
 */
@FunctionalInterface
public interface IOFunction<T, R> { 
  R apply(T value) throws IOException;
}
