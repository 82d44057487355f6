package unnamed;

import java.util.function.BiFunction;

/**
 * Keeps a contour view up to date with the application: when items are created or deleted, or the item selection
 * is passed on, the view shows its shape again. Answers no action.
 */
class ViewportListener implements BiFunction<ActionType, Object, Object> {

    final ModelViewPanel panel;

    ViewportListener(ModelViewPanel panel) {
        this.panel = panel;
    }

    @Override
    public Object apply(ActionType type, Object value) {
        // A null action would make the enum switch throw, so it returns first.
        if (type == null) {
            return null;
        }
        switch (type) {
        case CREATE_ITEM:
        case DELETE_ITEMS:
        case AFTER_DELETE_NODE:
        case AFTER_DELETE_ITEM_GROUP:
        case PROPAGATE_ITEM_SELECTION_CHANGE:
            // A panel that is not ready yet is skipped, and the event is not kept for later.
            if (panel.isReady()) {
                panel.refresh();
            }
            break;
        default:
            break;
        }
        // Always null, whatever the action, so the result of the action is never changed.
        return null;
    }
}
