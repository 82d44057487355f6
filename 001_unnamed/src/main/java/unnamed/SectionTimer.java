/*
 * Times sections of work by the wall clock, in milliseconds. The constructor or reset records a
 * start time, and each mark or markLabel fills the next timestamp slot until the array is full.
 * close then logs one line per section at debug level. It logs only if the static ready flag, read
 * from DebugFlags when the class loads, is true and the total elapsed time reaches the threshold.
 * The name and markers fields are static, so all instances share the name given to the last one
 * built, and LatencyTracker reads and writes markers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SectionTimer implements AutoCloseable {

   /**
    * LatencyTracker.create checks this flag together with ready; trackers that already exist are
    * not affected.
    */
   public static void setEnabled(boolean enabled)
   {
      SectionTimer.enabled = enabled;
   }

   static boolean enabled;

   /**
    * The threshold in milliseconds that elapsed must reach; with the default of zero, any
    * non-negative elapsed time is logged.
    */
   private long threshold = 0;
   private long startTime;
   private long elapsed;
   private int index;

   final long[] timestamps;
   final String[] labels;

   private static String name;
   private static int[] markers;

   private static final boolean active = true;
    static final boolean ready;

   private static List<Long> newTimestampList() {
      return Collections.synchronizedList(new ArrayList<>());
   }

   public SectionTimer(String name, int markCount)
   {
      SectionTimer.name = name;
      timestamps = new long[markCount];
      reset();
      labels = new String[markCount];
      Arrays.setAll(labels, Integer::toString);
   }

   public void setThreshold(long threshold)
   {
      this.threshold = threshold;
   }

   private SectionTimer(String name, String... labels) {
      this(name, labels.length);
      for (int i = 0; i < labels.length; i++) {
         this.labels[i] = labels[i];
      }
   }

   public void reset() {
      startTime = System.currentTimeMillis();
      index = 0;
   }

   public void markLabel(String label) {
      // Once every slot is used, further labels and marks are ignored.
      if (index < timestamps.length) {
         labels[index] = label;
         mark();
      }
   }

   public void mark() {
      if (index < timestamps.length) {
         long now = System.currentTimeMillis();
         timestamps[index++] = now;
      }
   }

   private boolean isOverThreshold() {
      return elapsed >= threshold;
   }

   @Override
   public void close()
   {
      // Nothing is measured or logged unless debug reporting was on when the class loaded.
      if (!ready) {
         return;
      }
      long endTime = System.currentTimeMillis();
      elapsed = endTime - startTime;

      if (!isOverThreshold()) {
         return;
      }
      StringBuilder sb = new StringBuilder(name);

      long prev = startTime;
      // Each section runs from the previous timestamp, starting at startTime. Slots past index are
      // printed too, with whatever timestamp they still hold.
      for (int i = 0; i < labels.length; i++) {
         String label = labels[i];
         long curr = timestamps[i];
         sb.append('\n')
                 .append(label)
                 .append(texts[1])
                 .append(Log.formatDelta(prev, curr));
         prev = curr;
      }
      sb.append(texts[0])
              .append(Log.formatMillis(elapsed));
      Log.logger.debug(sb.toString());
   }

   public static void setMarkers(int[] markers) {
      SectionTimer.markers = markers;
   }

   public static int[] getMarkers() {
      return markers;
   }

   static {
      // markers stays null until LatencyTracker.stop installs an array while Diagnostics.session()
      // is null.
      enabled = false;
      setMarkers(null);
      String CONST = "";
      int length = CONST.length();
      String[] strings = new String[2];
      int index = 0;
      char keyXorHash = '\t';
      int shift = -1;
      // decode the shared string table chunk by chunk
      while (true) {
         shift++;
         char[] result = CONST.substring(shift, shift + keyXorHash).toCharArray();
         int counter = 0;
         do {
            char key;
            switch (counter % 7) {
            case 0 : key = ' '; break;
            case 1 : key = '\023'; break;
            case 2 : key = '\b'; break;
            case 3 : key = '\017'; break;
            case 4 : key = 'S'; break;
            case 5 : key = '_'; break;
            default: key = '@'; break;
            }
            result[counter] ^= 20 ^ key;
            counter++;
         } while (counter < result.length);
         strings[index++] = new String(result).intern();
         shift += keyXorHash;
         if (shift >= length) {
            break;
         }
         keyXorHash = CONST.charAt(shift);
      }
      texts = strings;
      // ready is fixed once the class loads; setEnabled does not change it.
      ready = DebugFlags.isEnabled();

   }

   private static final String[] texts;
}
