package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Predicate;

/**
 * Copies the files of a tree's tiles, in the order the tree is walked (level by level), into the folder of the target
 * job of a {@link PointCloudTool}. Its progress is the part of the tool's work copied so far, in percent.
 */
class ProgressWriter implements Predicate<Node4>, AutoCloseable {

    private final PointCloudTool tool;
    /**
     * Volatile because getProgress may read it from another thread than the walk.
     */
    private volatile long bytesCopied;
    private IOException failure;

    ProgressWriter(PointCloudTool tool) {
        this.tool = tool;
    }

    /** Copies the tile's file; after a failure the walk stops. */
    @Override
    public boolean test(Node4 node) {
        if (failure != null) {
            return false;
        }
        // Nodes that are not tiles with a directory pass without copying.
        if (node instanceof TileEntry tile && tile.getDirectory() != null) {
            try {
                // The copy's result is counted as bytes copied toward the tool's total.
                bytesCopied += Traversal.copy(tile, tool.targetStore.getPath());
            } catch (UncheckedIOException e) {
                // The cause is kept so close rethrows it as a checked IOException.
                failure = e.getCause();
                return false;
            }
        }
        return true;
    }

    /** The part of the work copied so far, in percent. */
    float getProgress() {
        long total = tool.totalWork;
        // Capped at 100, and 0 while the total is unknown: 50 of 200 bytes give 25.
        return total > 0 ? Math.min(100f, 100f * bytesCopied / total) : 0f;
    }

    /**
     * Ends the copy.
     *
     * @throws IOException if a file could not be copied
     */
    @Override
    public void close() throws IOException {
        if (failure != null) {
            throw failure;
        }
    }
}
