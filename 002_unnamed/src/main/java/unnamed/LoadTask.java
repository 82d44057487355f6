package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/**
 * Rebuilds the table of a {@link TreeModelView} from its source tree off the event thread. Completes with the table
 * it filled, or exceptionally when the rebuild failed; a cancelled task does not rebuild.
 */
class LoadTask extends CompletableFuture<DraggableTreeTable> {

    final TreeModelView owner;
    final TreeNode3 source;
    final Predicate<ExpandableNode> reference;
    final ApplyMode mode;
    final DraggableTreeTable table;
    /** false when the load may be dropped for a newer one */
    final boolean active;
    final boolean alwaysExpand;
    /** version of the view when the task was made */
    final int count;

    LoadTask(TreeModelView owner, TreeNode3 source, Predicate<ExpandableNode> reference, ApplyMode mode, DraggableTreeTable table,
             boolean abort, boolean alwaysExpand) {
        this.owner = owner;
        this.source = source;
        this.reference = reference;
        this.mode = mode;
        this.table = table;
        this.active = !abort;
        this.alwaysExpand = alwaysExpand;
        // Read at construction, before the rebuild starts, so it is the version the task was made
        // against.
        this.count = owner.version.get();
        // Must stay the last statement: the rebuild starts on another thread at once and must see
        // every field already set.
        CompletableFuture.runAsync(this::run);
    }

    private void run() {
        // A task cancelled or completed before the pool runs it skips the rebuild.
        if (isDone()) {
            return;
        }
        try {
            // Only a RuntimeException is turned into an exceptional completion.
            owner.rebuildTable(source, mode, table, alwaysExpand);
            complete(table);
        } catch (RuntimeException ex) {
            completeExceptionally(ex);
        }
    }
}
