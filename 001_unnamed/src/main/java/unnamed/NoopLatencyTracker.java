/*
 * A tracker that measures nothing. Its start methods return the stop handle, which calls the empty
 * stop, or a NoopTimerHandle.
 */
package unnamed;

class NoopLatencyTracker extends LatencyTracker {

   NoopLatencyTracker(String name, int sampleCount) {
      super(name, sampleCount);
   }

   @Override
   public TimerHandle startWeighted(long weight) {
      return this.stopHandle;
   }

   @Override
   public void stop() {
      ;
   }

   @Override
   public TimerHandle startSlotWeighted(long weight) {
      return new NoopTimerHandle();
   }
}
