/*
 * Filters the loader's source tree on a background thread and completes with a TreeNodeInfo that
 * wraps the result. Each instance takes the next number from the loader's shared generation
 * counter, so later requests carry larger sequence numbers than earlier ones. Once the filtered
 * tree arrives, accept completes this future.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

class AsyncTreeLoadFuture extends CompletableFuture<TreeNodeInfo> implements Consumer<TreeNode2> {
    public final int sequenceNumber;
    ExpandAction listener;
    final FilteredTreeTableModel loader;
    public final boolean reuseResult;
    public final DndTreeTable treeHolder;

    AsyncTreeLoadFuture(FilteredTreeTableModel loader, TreeNode2 tree, FilterNode2 filter, ExpandAction listener, DndTreeTable treeHolder, boolean filtering, boolean reuse) {
        this.loader = loader;
        // incrementAndGet returns a value unique to this request, so the first request after the
        // counter reads 4 gets 5.
        this.sequenceNumber = loader.generation.incrementAndGet();
        this.treeHolder = treeHolder;
        this.listener = listener;
        this.reuseResult = reuse;
        // supplyAsync with no executor runs filterTree on the common ForkJoinPool, so the
        // constructor returns before filtering ends.
        CompletableFuture.supplyAsync(() -> {
            return this.loader.filterTree(this.loader.srcTree, filter, treeHolder.getTreeSelectionModel(), filtering);
        }).thenAccept(this);
    }

    @Override
    public void accept(TreeNode2 targetTree) {
        // A null result is replaced by an empty TreeNode2, so consumers never receive a null tree.
        if (targetTree == null) {
            targetTree = new TreeNode2();
        }

        this.complete(new TreeNodeInfo(this.loader, this, targetTree));
    }
}
