package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lap-timing helper that records timestamps for named steps and logs
 * a report of the step durations when closed.
 *
 */

public class LapTimer implements AutoCloseable {

    static boolean enabled;

    public static void setEnabled(boolean enabled) {
        LapTimer.enabled = enabled;
    }

    private final static boolean verbose = true;

    /** Reports are only logged while debug mode is active. */
    static final boolean ready;

    private static String label;
    private long threshold = 0L;
    private long startTime;
    private long elapsed;
    private int index;
    final long[] timestamps;
    final String[] names;

    private static int[] tags;

    private final static String[] messages;

    static {
        setTags(null);
        String[] decoded = new String[2];
        int decodedCount = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 112;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 4;
                        break;
                    case 4:
                        key = 36;
                        break;
                    case 5:
                        key = 68;
                        break;
                    default:
                        key = 124;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (98 ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[decodedCount++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        messages = decoded;
        enabled = false;
        ready = DebugMode.isActive();
    }


    public LapTimer(String label, int estimatedSteps) {
        this.label = label;
        this.timestamps = new long[estimatedSteps];
        this.reset();
        this.names = new String[estimatedSteps];
        Arrays.setAll(
                names,
                i -> Integer.toString(i)
        );
    }

    private static List<Long> createList() {
        return Collections.synchronizedList(new ArrayList<>());
    }

    private LapTimer(String label, String... steps) {
            this(label, steps.length);
            for (int i = 0; i < steps.length; i++) {
                this.names[i] = steps[i];
            }
    }

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    public void reset() {
        this.startTime = System.currentTimeMillis();
        this.index = 0;
    }

    public void mark(String name) {
        if (this.index < this.timestamps.length) {
            this.names[this.index] = name;
            mark();
        }
    }

    public void mark() {
        if (this.index < this.timestamps.length) {
            long currentTime = System.currentTimeMillis();
            this.timestamps[this.index++] = currentTime;
        }
    }

    private boolean exceedsThreshold() {
        return (elapsed >= threshold);
    }

    @Override
    public void close() {
        if (!ready) return;
        elapsed = System.currentTimeMillis() - startTime;
        if (!exceedsThreshold())
            return;
        final StringBuilder builder = new StringBuilder(label);
        long ts = startTime;
        for (int i = 0; i < names.length; i++) {
            String step = names[i];
            builder.append('\n');
            builder.append(step);
            builder.append(messages[0]);
            long nextTS = timestamps[i];
            builder.append(Log.formatDelta(ts, nextTS));
            ts = nextTS;
        }
        if (verbose) {
            builder.append(messages[1]);
        }
        builder.append(Log.formatDuration(elapsed));
        Log.logger.debug(builder.toString());
    }

    public static void setTags(int[] tags) {
        LapTimer.tags = tags;
    }

    public static int[] getTags() {
        return tags;
    }
}
