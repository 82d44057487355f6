/*
 * Sorts the elements of this node and its qualifying descendants into per-shade buckets and
 * returns a running weight total. collectMatching decides whether a subtree is visited, passes
 * each accepted, not-yet-held Item5 to collectNode, then recurses into TreeNode10 children with
 * the same stats, held set and running value. collectNode finds a sample count for the element and
 * skips it at or below THRESHOLD. Otherwise it files the element under the shade from
 * computeShade, adds it to held and adds its weight. The held set is shared across the whole
 * recursion, so an element is bucketed at most once per traversal.
 */
package unnamed;

import annotations.Nullable2;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A tree node that sorts matching elements into shade buckets by their sample count.
 */
@Deprecated
public class TreeNode10 extends Node4 {

    /**
     * 1024 equals the number of distinct shades computeShade can return (0 to 1023).
     */
    public static final int MAX_SIZE = 1024;

    /**
     * Sample counts at or above this map to shade 0, the first bucket.
     */
    private static final int COUNT_LIMIT = 200;

    /**
     * Sample counts at or below this map to shade 1023, the last bucket.
     */
    private static final int MIN_COUNT = 5;

    /**
     * Returned by regionFor(true) only while BoundingBox2.isValid accepts it; otherwise the full
     * bounds are used.
     */
    protected BoundingBox2 region;
    /**
     * Maps a sample count linearly and inversely onto 0..1023, so higher counts give lower shades;
     * e.g. count 102 gives (1 - 97/195) * 1023 ≈ 514.12, truncated to 514. The stats array passed
     * to collectMatching therefore needs at least 1024 slots.
     */
    private static int computeShade(BoundingBox2 current, int count, CameraView view) {
        if(count >= COUNT_LIMIT) return 0;
        if(count <= MIN_COUNT) return 1023;
        return (int)Math.min((1-(count-MIN_COUNT)/(double)(COUNT_LIMIT - MIN_COUNT)) * 1023, 1023);
    }

    private SceneBuilder asBranch() { return (SceneBuilder) getBuilder(); }

    @Override
    public BoundingBox2 regionFor(boolean fast) {
        if(fast && BoundingBox2.isValid(region))
            return region;
        return super.getBounds();
    }

    public TreeNode10(BoundingBox2 b) {
        super(b);
    }

    public int collectMatching(CameraView view, Predicate<DataSource> acceptor, Set<Item5>[] stats, Set<Item5> held, int depth, int total) {
        boolean inRange = view.isWithinRange(regionFor(true), getRadius(), THRESHOLD);
        boolean allDeep = getDepth() <= depth;
        // A subtree is skipped only when it is both outside the view's range and deeper than the
        // requested depth; either condition alone keeps it.
        if(!inRange && !allDeep)
            return total;
        // Holds the running value across the element and child lambdas, since a plain local cannot
        // be reassigned inside them.
        Counter counter = new Counter(total);
        // Very large child lists are reported at debug level before the traversal continues.
        if(children.size() > 1000) Log.logger.debug(view.getSourceName()+strings[1]+ children.size()+strings[3]+getDescription()+strings[2]+ getBounds());
        // A null acceptor accepts every element; elements already in held are skipped so none is
        // counted twice.
        forEachElement(i -> { if((acceptor == null || acceptor.test(i)) && i instanceof Item5 && !held.contains(i))
            counter.add(collectNode((Item5) i, allDeep, view, stats, held, counter.get())); });
        // Each child receives the current running value and its result is handed back to the
        // counter, so totals accumulate through the whole recursion.
        forEachChild(c -> { if(c instanceof TreeNode10) counter.add(((TreeNode10) c).collectMatching(view, acceptor, stats, held, depth, counter.get())); });
        return counter.get();
    }

    /**
     * Returns total unchanged for a null node or an under-sampled one, otherwise total plus the
     * node's weight.
     */
    static int collectNode(Item5 node, boolean allDeep, @Nullable2 final CameraView view, final Set<Item5>[] stats, final Set<Item5> held, int total) {
        Counter2[] currentFrameBuffer = RenderTaskRunner.getFrameBuffer();
        if(node == null) return total;
        BoundingBox2 box = node.getBounds();
        int count = 0;
        // Deep, fixed or locked nodes get the maximum count and, without a frame buffer, skip
        // sampling entirely; all others are sampled only if their bounds are valid and otherwise
        // keep count 0.
        sampling: {
            if (allDeep || node.isFixed() || node.isLocked()) {
                count = Integer.MAX_VALUE;
                // with a frame buffer set, the node is sampled anyway
                if(currentFrameBuffer == null) break sampling;
            }
            if (BoundingBox2.isValid(box))
                count = view.sampleCount(box, -1.0);
        }
        // Count 0 from invalid bounds ends here whenever THRESHOLD is zero or more.
        if(count <= THRESHOLD) return total;
        // A forced Integer.MAX_VALUE count lands in shade 0.
        int shade = computeShade(box, count, view);
        Set<Item5> set = stats[shade];
        // Buckets are created lazily, so unused shade slots stay null.
        if(set == null)
            stats[shade] = set = new HashSet<>();
        set.add(node);
        // Recording the node in held keeps later calls in the same traversal from adding it again.
        held.add(node);
        total += node.getWeight();
        return total;
    }

    @Override
    public void onElementAdded(DataSource newcomer) {
        super.onElementAdded(newcomer);

        children.size();
    }

    private void logInconsistency() { Log.logger.error(getDescription()+strings[4]+ children.size()+strings[0]+ getBounds()); }

    /**
     * @return <code>TreeNode10::new</code>
     */
    public static Function<BoundingBox2, Node4> factory() { return TreeNode10::new; }

    private static final String[] strings;
    static {
        // Fills the five message fragments used in the log lines above.
        String[] decoded = new String[5];
        int idx = 0;
        String separator = "";
        int length = "".length();
        int blockSize = 7;
        int firstChar = -1;
        decoding:
        while (true) {
            int key = 109;
            firstChar++;
            String block = separator.substring(firstChar, firstChar + blockSize);
            int state = -1;
            while (true) {
                char[] blocks = block.toCharArray();
                // blocks of at most one character are decoded before the bounds check
                for (int i = 0; i < blocks.length || i == 0 && blocks.length <= 1; i++) {
                    char data = blocks[i];
                    // Each character is XORed with the key combined with a constant chosen by its
                    // position modulo 7.
                    switch (i % 7) {
                        case 0:
                            data = (char) (data ^ (key ^ 27));
                            break;
                        case 1:
                            data = (char) (data ^ (key ^ 76));
                            break;
                        case 2:
                            data = (char) (data ^ (key ^ 18));
                            break;
                        case 3:
                            data = (char) (data ^ (key ^ 39));
                            break;
                        case 4:
                            data = (char) (data ^ (key ^ 81));
                            break;
                        case 5:
                            data = (char) (data ^ (key ^ 69));
                            break;
                        default:
                            data = (char) (data ^ (key ^ 96));
                    }
                    blocks[i] = data;
                }
                String go = new String(blocks).intern();
                switch (state) {
                    case 0:
                        decoded[idx++] = go;
                        if ((firstChar += blockSize) >= length)
                            break decoding;
                        blockSize = separator.charAt(firstChar);
                        break;
                    default:
                        decoded[idx++] = go;
                        if ((firstChar += blockSize) < length) {
                            blockSize = separator.charAt(firstChar);
                            continue decoding;
                        }
                        separator = "";
                        length = "".length();
                        blockSize = 51;
                        firstChar = -1;
                }
                key = 39;
                firstChar++;
                block = separator.substring(firstChar, firstChar + blockSize);
                state = 0;
            }
        }
        strings = decoded;
    }
}
