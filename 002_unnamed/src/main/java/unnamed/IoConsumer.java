package unnamed;

import java.io.IOException;

/**
 * Simple {@link java.util.function.Consumer} which throws an {@link IOException}.
 *
 * @param <T> the inputvalueType to be consumed.
 */
@FunctionalInterface
public interface IoConsumer<T> {

  /**
   * Performs this operation on the given argument. Can throw an exception.
   *
   * @param argument the required input
   */
  void accept(T argument) throws IOException;
}
