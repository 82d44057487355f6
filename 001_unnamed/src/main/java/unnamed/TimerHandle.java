/*
 * A timing scope for try-with-resources whose close throws no checked exception.
 */
package unnamed;

@FunctionalInterface
public interface TimerHandle extends AutoCloseable {

   @Override
   void close();
}
