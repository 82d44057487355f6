/*
 * Progress consumer that ignores every value, used where a listener is required.
 */
package unnamed;

import java.util.function.Consumer;

class NullProgressListener implements Consumer<Float> {

  @Override
  public void accept(Float progress) {
  }
}
