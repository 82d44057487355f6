package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

/**
 * Copies the cells of a tree, in the order it is walked (level by level), into the folder of the target data set of a
 * {@link PointCloudConverter}, each cell to its own file. Its result is the part of the tree's bytes copied so far.
 */
class LevelWalker implements Consumer<BaseNode2>, AutoCloseable {

    private final PointCloudConverter converter;
    /**
     * Volatile so getResult, called from another thread, sees the progress. Only accept writes it,
     * so accept must run on one thread at a time.
     */
    private volatile long bytesWritten;
    private IOException failure;

    LevelWalker(PointCloudConverter converter) {
        this.converter = converter;
    }

    @Override
    public void accept(BaseNode2 cell) {
        // After the first failure, later cells are skipped. close rethrows that first failure.
        if (!(cell instanceof DataNode2 data) || failure != null) {
            return;
        }
        try {
            bytesWritten += DepthWalker.write(data, converter.targetCloud.getPath());
        } catch (UncheckedIOException e) {
            failure = e.getCause();
        }
    }

    /** The part of the tree's bytes copied so far, from 0 to 1. */
    float getResult() {
        long total = converter.totalBytes;
        // A zero or negative total gives 0 instead of dividing. The ratio is capped at 1 when more
        // bytes were written than the total.
        return total > 0 ? Math.min(1f, (float) bytesWritten / total) : 0f;
    }

    /**
     * Ends the copy.
     *
     * @throws IOException if a cell could not be copied
     */
    @Override
    public void close() throws IOException {
        if (failure != null) {
            throw failure;
        }
    }
}
