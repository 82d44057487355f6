package unnamed;

import java.util.DoubleSummaryStatistics;
import java.util.stream.IntStream;

public class LatencyTracker {
   private static String name;
   final long[] durations;
   private final long[] weights;
   private final int windowSize;
   private int overflow = 0;
   private int count = 0;
   private long startNanos = -1L;

   protected final TimerHandle stopHandle = this::stop;
   private static LatencyTracker disabled;

   public String getName() {
      return name;
   }

   public boolean isSampleDue(int sampleClockInterval) {
      return count % sampleClockInterval == 0;
   }

   LatencyTracker(String name, int sampleCount) {
      durations = new long[sampleCount];
      weights = new long[sampleCount];
      windowSize = sampleCount;
      LatencyTracker.name = name;
   }

   public final TimerHandle start() {
      return startWeighted(1);
   }

   public TimerHandle startWeighted(long weight) {
      if (startNanos != -1L) throw new IllegalStateException(messages[1]);
      startNanos = System.nanoTime();
      weights[count % durations.length] = weight;
      if (overflow > windowSize) {
         overflow -= windowSize;
         count -= windowSize;
      }

      return stopHandle;
   }

   public void stop() {
      long deltaNanos = System.nanoTime() - startNanos;
      durations[count % durations.length] = deltaNanos;
      ++count;
      if (count >= windowSize) {
         overflow++;
      }
      startNanos = -1L;

      if (Diagnostics.session() == null) {
         SectionTimer.setMarkers(new int[3]);
      }
   }

   public void reset() {
      count = 0;
      overflow = 0;
   }

   /** @return the statistics of the durations measured, see {@link #getStatistics()} */
   public DoubleSummaryStatistics elapsedStatistics() {
      return getStatistics();
   }

   public DoubleSummaryStatistics getStatistics() {
      return IntStream.range(0, count - overflow)
              .filter(i -> durations[i] != -1L)
              .filter(i -> weights[i] != 0L)
              .mapToDouble(i -> (durations[i]) / (1_000_000d * weights[i]))
              .summaryStatistics();
   }

   public static LatencyTracker create(String name, int windowSize, boolean enabled) {
      LatencyTracker noop = LatencyTracker.disabled;
      if (!enabled || (!SectionTimer.ready && !SectionTimer.enabled) || windowSize <= 0) {
         return noop;
      }
      return new LatencyTracker(name, windowSize);
   }

   public final TimerHandle startSlot() {
      return startSlotWeighted(1);
   }

   public TimerHandle startSlotWeighted(long weight) {
      int[] markers = SectionTimer.getMarkers();
      int slot;
      synchronized (durations) {
         slot = this.count % this.windowSize;
         this.count++;
         if (overflow > windowSize) {
            overflow -= windowSize;
            count -= windowSize;
         }
         if (count >= windowSize) {
            overflow++;
         }
      }
      this.durations[slot] = -1L;
      this.weights[slot] = weight;

      ActiveTimerHandle timer = new ActiveTimerHandle(this, slot);
      if (markers != null) {
         Diagnostics.record(new String[3]);
      }
      return timer;
   }

   private static final String[] messages;

   static {
      String CONST = "";
      int length = "".length();
      String[] strings = new String[2];
      int index = 0;
      char keyXorHash = '\u0004';
      int shift = -1;
      // decode the shared string table chunk by chunk
      while (true) {
         shift++;
         char[] result = CONST.substring(shift, shift + keyXorHash).toCharArray();
         int counter = 0;
         do {
            char key;
            switch (counter % 7) {
            case 0 : key = '\u001a'; break;
            case 1 : key = '.'; break;
            case 2 : key = 'B'; break;
            case 3 : key = 'O'; break;
            case 4 : key = '\f'; break;
            case 5 : key = '_'; break;
            default: key = '_'; break;
            }
            result[counter] ^= 111 ^ key;
            counter++;
         } while (counter < result.length);
         strings[index++] = new String(result).intern();
         shift += keyXorHash;
         if (shift >= length) {
            break;
         }
         keyXorHash = CONST.charAt(shift);
      }
      messages = strings;
      LatencyTracker.disabled = new NoopLatencyTracker(messages[0], 0);
   }
}
