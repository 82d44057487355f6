/*
 * Wraps another Number supplier, and get returns the source's value unchanged; scale, stamp and
 * flags are stored but not applied by get.
 */
package unnamed;

import java.util.function.Supplier;

public class ScaledNumberSupplier implements Supplier<Number> {

  private final Supplier<Number> source;
  protected int scale;

  long stamp = 0L;
  int flags = 0;

  ScaledNumberSupplier(Supplier<Number> source, int scale) {
    this.source = source;
    this.scale = scale;
  }

  @Override
  public Number get() {
    return source.get();
  }
}
