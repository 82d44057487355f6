/*
 * Times one reserved LatencyTracker slot. It takes System.nanoTime when built, and close writes
 * the elapsed nanoseconds into the owner's durations at that index.
 */
package unnamed;

final class ActiveTimerHandle implements TimerHandle {
   final long startNanos;
   final int index;
   final LatencyTracker owner;

   ActiveTimerHandle(LatencyTracker owner, int index)
   {
      this.owner = owner;
      this.index = index;
      startNanos = System.nanoTime();
   }

   @Override
   public void close() {
      long deltaNanos = System.nanoTime() - startNanos;
      this.owner.durations[index] = deltaNanos;
   }
}
