/*
 * Keeps a concurrent map from keys to loaders and manages their lifetime and memory. update ticks
 * every loader and drops the ones that then report expiry. collectStats trims each loader's memory
 * through trimNode, tallies in-use and idle loaders separately, logs the totals and adds the
 * counts to caller-supplied counters. The static block fills the message table once; its indexes
 * are fixed by the calls in collectStats and trimNode.
 */
package app.graphics;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import annotations.NonNull;
import lombok.val;
import unnamed.CollectionUtil;
import unnamed.Log;

class NodeCache<D extends CacheKey2, R extends Loader2<?>> {

    @NonNull private Class<D> dataClass;
    /**
     * Only its simple name is used, as the label in the stats line that collectStats logs.
     */
    @NonNull private Class<R> resultClass;

    /**
     * Returns the backing map itself, so entries added or removed through it change the cache
     * directly.
     */
    @NonNull
    public Map<D, R> getEntries() {
        return entries;
    }

    @NonNull
    private final ConcurrentHashMap<D, R> entries;

    /**
     * Format strings read by index: 1 and 4 by collectStats, and 0, 2, 3 and 5 by trimNode.
     */
    private static final String[] messages;

    // Decodes the obfuscated message table
    static {
        String[] decoded = new String[6];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        char chunkLength = '\u001f';
        int key = 112;
        boolean lastBlob = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                // Each char is XORed with key ^ mask, and the mask cycles through seven values by
                // position within the chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // The char after a chunk gives the next chunk's length. When the first blob ends, a
            // second blob with a new key and starting length is processed once, and then the loop
            // stops.
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = ""
                    .length();
            chunkLength = 'J';
            pos = -1;
            key = 18;
            lastBlob = true;
        }
        messages = decoded;
    }

    /**
     * Null classes fail here with NullPointerException, before the empty map is created.
     */
    public NodeCache(@NonNull Class<D> dataClass, @NonNull Class<R> resultClass) {
        this.dataClass = Objects.requireNonNull(dataClass);
        this.resultClass = Objects.requireNonNull(resultClass);
        entries = new ConcurrentHashMap<D, R>();
    }

    public void clear() {
        entries.clear();
    }

    public int size() {
        return entries.size();
    }

    public Set<Map.Entry<D, R>> entrySet() {
        return entries.entrySet();
    }

    /**
     * Ticking and removal happen in one pass: each loader is updated first, then removed if it
     * reports expiry. removeIf on the values view also removes the map entry.
     */
    public void update(long seconds, long deltaTime) {

        entries.values().removeIf(n -> {
            n.update(seconds, deltaTime);
            return n.isExpired();
        });

    }

    public void collectStats(boolean itemsOnly, AtomicLong usedNodeSize, AtomicLong idleNodeSize) {

        int usedCount = 0;
        long usedSize = 0L;

        int idleCount = 0;
        long idleSize = 0L;

        // Every loader is trimmed whatever its state; isInUse only decides which count and byte
        // total it adds to.
        for (R n : entries.values()) {
            if (n.isInUse()) {
                usedSize += trimNode(n);
                ++usedCount;
            } else {
                idleSize += trimNode(n);
                ++idleCount;
            }
        }

        Log.Logs.debug(CollectionUtil.format(messages[1], new Object[]{resultClass.getSimpleName(), usedCount, CollectionUtil.formatSize(usedSize), idleCount, CollectionUtil.formatSize(idleSize)}));
        Log.Logs.debug(messages[4]);
        // Only the counts reach the caller's counters, not the byte totals, which go to the log
        // only.
        usedNodeSize.addAndGet(usedCount);
        idleNodeSize.addAndGet(idleCount);
    }

    /**
     * Returns the bytes freed. For a node holding memory, this is evict(true)'s result: for
     * example, 1024 freed logs message 3 and returns 1024, while a result of 0 or less logs
     * message 2 and is returned unchanged. A node without memory returns 0 after logging message 0
     * if stale, otherwise message 5.
     */
    static long trimNode(@NonNull Loader2<?> node) {
        if (node.hasMemory()) {
            long freed = node.evict(true);

            if (freed > (long)0) {
                Log.Logs.debug(CollectionUtil.format(messages[3], new Object[]{System.identityHashCode(node), node.hashCode(), node, CollectionUtil.formatSize(freed)}));
            } else {
                Log.Logs.debug(CollectionUtil.format(messages[2], new Object[]{System.identityHashCode(node), node}));
            }
            return freed;
        }

        if (node.isStale()) {
            Log.Logs.debug(CollectionUtil.format(messages[0], new Object[]{node}));
            return 0L;
        }

        Log.Logs.debug(CollectionUtil.format(messages[5], new Object[]{node}));
        return 0L;
    }
}
