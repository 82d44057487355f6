package unnamed;

import java.util.function.Consumer;

/**
 * Represents a consumer functional interface.
 * @param <T> The input type.
 */
@FunctionalInterface
public interface TypedConsumer<T> extends Consumer<T> {
  @Override
  void accept(T value);  
}
