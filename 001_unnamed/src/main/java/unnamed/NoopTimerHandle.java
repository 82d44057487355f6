/*
 * A timer handle whose close does nothing; NoopLatencyTracker hands it out.
 */
package unnamed;

final class NoopTimerHandle implements TimerHandle {
   @Override
   public void close() {
      ;
   }
}
