package unnamed;

/**
 * Limits of a tree traversal: how deep below the start node it goes.
 */
public class TraversalOptions {

    private final int maxDepth;

    /** No limit: the whole subtree is visited. */
    public TraversalOptions() {
        // Integer.MAX_VALUE acts as no limit. maxDepth is not checked, so any value is kept as
        // given.
        this(Integer.MAX_VALUE);
    }

    public TraversalOptions(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    /** How many levels below the start node are visited (0: the start node only). */
    public int getMaxDepth() {
        return maxDepth;
    }
}
