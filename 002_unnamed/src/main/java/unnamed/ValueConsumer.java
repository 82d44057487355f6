package unnamed;

import java.util.function.Consumer;

/**
 * Simple Consumer that doesn't throw anything.
 *
 * @param <T> the type of valueTo be consumed.
 */
@FunctionalInterface
public interface ValueConsumer<T> extends Consumer<T> {

  /**
   * Performs this operation on the given argument.
   *
   * @param argument the input argument
   */
  @Override
  void accept(T argument);
}
