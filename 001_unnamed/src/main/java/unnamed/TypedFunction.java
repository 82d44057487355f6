package unnamed;

import java.util.function.Function;

/**
 * Represents a function that accepts one argument and produces a result.
 *
 * @param <T> The argument type.
 * @param <R> The result type.
 */
@FunctionalInterface
public interface TypedFunction<T, R> extends Function<T, R> { 
  @Override
  R apply(T value);
}
