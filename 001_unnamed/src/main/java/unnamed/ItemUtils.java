package unnamed;

import java.awt.event.ActionListener;

/**
 * Helpers for the shared file records the panels offer actions on.
 */
public final class ItemUtils {

    private ItemUtils() {
    }

    /**
     * The action of a record's panel: the record is read again from its file, the context's views are
     * drawn again, then after runs (when given).
     */
    public static ActionListener createItemListener(FileRecord item, AppContext3 context, Runnable after) {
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
}
