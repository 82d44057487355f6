package unnamed;

import java.io.IOException;

/**
 * Simple {@link java.util.function.Function} which throws an {@code IOException}
 *
 * @param <T> the type of input
 * @param <R> the type of output
 */
@FunctionalInterface
public interface IoFunction<T, R> {

  /**
   * Applies this {@code IoFunction} to the given argument.
   *
   * @param argument the function argument to be computed from.
   * @return the computed value from the given argument.
   * @throws IOException if the computation fails.
   */
  R apply(T argument) throws IOException;
}
