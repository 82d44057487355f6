package unnamed;

import java.awt.event.ActionListener;

/**
 * Helpers for the shared file records the panels offer actions on.
 */
public final class ItemUtils {

    /** The property of a catalog node that holds the path of the file it was loaded from. */
    public static final String SOURCE_PATH = "sourcePath";

    private ItemUtils() {
    }

    /**
     * The action of a record's panel: the record is read again from its file, the context's views are
     * drawn again, then after runs (when given).
     */
    public static ActionListener createItemListener(FileRecord item, AppContext3 context, Runnable after) {
        // Each step is skipped when its argument is null. The record is read again before the
        // views are drawn, so they show its new values.
        return e -> {
            if (item != null) {
                item.refresh();
            }
            if (context != null) {
                context.refresh();
            }
            if (after != null) {
                after.run();
            }
        };
    }

    /** The path of the file the group's node was loaded from (its {@link #SOURCE_PATH}); null when it has none. */
    public static String getStringValue(AppState state) {
        FileNode node = state != null ? state.getFileNode() : null;
        // A missing state, node or property all give null.
        return node != null ? node.getProps().getString(SOURCE_PATH, null) : null;
    }

    /**
     * Takes the record's file out of the document: the nodes loaded from the file at path under the record's source
     * node are removed; notify tells the source node's listeners. Answers whether a node was removed.
     */
    public static boolean deleteItem(FileRecord item, java.nio.file.Path path, boolean notify) {
        FileNode source = item != null ? item.getSource() : null;
        if (source == null || path == null) {
            return false;
        }
        // Compared as the exact text stored on the node, so a differently spelled path to the same
        // file matches nothing.
        String text = path.toString();
        java.util.List<FileNode> loaded = new java.util.ArrayList<>();
        // The matches are collected first and removed afterwards, so children are not removed
        // while forEachChild walks them.
        source.forEachChild(child -> {
            if (text.equals(child.getProps().getString(SOURCE_PATH, null))) {
                loaded.add(child);
            }
        });
        for (FileNode node : loaded) {
            source.removeChild(node);
        }
        // Fires once, and only when something was removed.
        if (notify && !loaded.isEmpty()) {
            source.fireChanged();
        }
        return !loaded.isEmpty();
    }

    /**
     * The catalog node the record's files are loaded under: the node of its source in its projector's document,
     * made (named after the source) when missing; null for a record without a projector.
     */
    public static FileNode getGroupForItem(FileRecord item) {
        Projector3 projector = item != null ? item.getProjector() : null;
        if (projector == null) {
            return null;
        }
        // The first call for an origin makes the node and later calls reuse it, so all of a
        // source's files land in one group.
        return projector.getFiles().computeIfAbsent(item.getOrigin(), source -> {
            FileNode node = new FileNode(projector);
            node.setName(source.name(), false);
            return node;
        });
    }

    /**
     * Loads the record's file into the group in the background: a node for the file is added to the group, the
     * record is up to date and no longer pending, and the context's views are drawn again. The future answers whether
     * the file was loaded (false without a group or when the file is gone).
     */
    public static java.util.concurrent.CompletableFuture<Boolean> processItemAsync(FileNode group, FileRecord item,
            AppContext3 context) {
        // supplyAsync without an executor runs on the common fork-join pool, not the Swing event
        // thread; the refresh below runs there too.
        return java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            // A missing path, or a directory, gives false and leaves the record as it was.
            if (group == null || item == null || !java.nio.file.Files.isRegularFile(item.getPath())) {
                return false;
            }
            // The node is made before the record is marked done; if create throws, the future
            // fails and the record stays pending.
            FileNode.create(group, item.getPath());
            item.setPending(false);
            item.updateStatus(FileStatus.UP_TO_DATE);
            if (context != null) {
                context.refresh();
            }
            return true;
        });
    }

    /** The action that loads the record's file into its group (see {@link #processItemAsync}) when it is performed. */
    public static ActionListener createDefaultItemListener(FileRecord item, AppContext3 context) {
        // The group is looked up, and made if needed, when the action fires, not when the listener
        // is built. The returned future is not kept.
        return event -> processItemAsync(getGroupForItem(item), item, context);
    }
}
