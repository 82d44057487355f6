package unnamed;

import java.util.DoubleSummaryStatistics;
import java.util.stream.IntStream;

/**
 * Collects weighted timing samples in a ring buffer and summarises
 * them as statistics.
 *
 */

public class Sampler {

    private static String name;
    final long[] durations;
    private final long[] weights;
    private final int capacity;
    private int overflows = 0;
    private int count = 0;
    private long startNanos = -1;

    private static Sampler disabled;
    private static final String[] messages;

    static {
        String[] decoded = new String[2];
        int decodedCount = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 69;
                        break;
                    case 2:
                        key = 113;
                        break;
                    case 3:
                        key = 108;
                        break;
                    case 4:
                        key = 96;
                        break;
                    case 5:
                        key = 41;
                        break;
                    default:
                        key = 53;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (93 ^ key));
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
        disabled = new NoOpSampler(messages[0], 0);
    }

    Sampler(String name, int capacity) {
        this.durations = new long[capacity];
        this.weights = new long[capacity];
        this.capacity = capacity;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean shouldSample(int modulus) {
        if((count % modulus) == 0) {
            return true;
        }
        else{
            return false;
        }
    }

    public final Scope start() {
        return startWeighted(1);
    }

    public Scope startWeighted(long weight) {
        if (startNanos != -1) {
            throw new IllegalStateException(messages[1]);
        }
        startNanos = System.nanoTime();
        weights[count % durations.length] = weight;
        if(overflows > capacity) {
            overflows -= capacity;
            count -= capacity;
        }
        return stopScope;
    }

    protected final Scope stopScope = this::stop;

    public void stop() {
        final long duration = System.nanoTime() - startNanos;
        durations[count % durations.length] = duration;
        if (++count >= capacity) {
            overflows++; // else not yet full
        }
        startNanos = -1;
        if(Counter2.getCount() == 0) {
            LapTimer.setTags(new int[1]);
        }
    }

    public void reset() {
        count = 0;
        overflows = 0;
    }

    public DoubleSummaryStatistics getStatistics() {
        return IntStream.range(0, count - overflows)
                .filter(index -> durations[index] != -1)
                .filter(index -> weights[index] != 0)
                .mapToDouble(index -> durations[index] / (1e6 * weights[index]))
                .summaryStatistics();
    }

    public static Sampler create(String name, int capacity, boolean force) {
        return (
                (!force || !LapTimer.ready && !LapTimer.enabled) ||
                (capacity <= 0)
        ) ?
                Sampler.disabled : new Sampler(name, capacity);
    }

    public final Scope startScope() {
        return startScopeWeighted(1);
    }

    public Scope startScopeWeighted(long weight) {
        final int[] tags = LapTimer.getTags();
        final TimedScope scope;
        final int i;
        synchronized (durations) {
            i = count % capacity;
            count++;
            //If we are over the capacity...
            if(overflows > capacity) {
                overflows -= capacity;
                count -= capacity;
            }
            if (count >= capacity) overflows++; // else not yet full
        }
        durations[i] = -1;
        weights[i] = weight;
        scope = new TimedScope(this, i);
        if(tags != null) {
            int counter = Counter2.getCount();
            counter++;
            Counter2.setCount(counter);
        }
        return scope;
    }

}
