package unnamed;

import java.util.function.Function;

/**
 * Simple {@link java.util.function.Function} which doesn't throw.
 *
 * @param <T> the type of valueTo be computed from.
 * @param <R> the result type of the computation.
 */
@FunctionalInterface
public interface ValueFunction<T, R> extends Function<T, R> {

  /**
   * Applies this {@code ValueFunction} to the given argument.
   *
   * @param argument the argument to be computed from.
   * @return the computed value from the given argument.
   */
  @Override
  R apply(T argument);
}
