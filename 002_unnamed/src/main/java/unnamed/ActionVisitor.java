package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Something that contributes entries to a context menu. An implementation answers one of the two
 * methods; each of them is answered, by default, through the other.
 */
public interface ActionVisitor {

    /** The menu entries for the popup of context. */
    default Collection<MenuEntry> buildContextMenu(ActionContext context) {
        // Overriding neither method makes these two defaults call each other until the stack
        // overflows.
        return createMenuItems(context);
    }

    /** The menu entries for the popup of context, as a list. */
    default List<MenuEntry> createMenuItems(ActionContext context) {
        return new ArrayList<>(buildContextMenu(context));
    }

    /** A visitor that offers the given entries, in their order. */
    static ActionVisitor of(List<? extends MenuEntry> entries) {
        // The list is copied once here, so later changes to the caller's list don't reach the
        // visitor; each call then hands out a fresh list.
        final List<MenuEntry> copy = new ArrayList<>(entries);
        return new ActionVisitor() {
            @Override
            public List<MenuEntry> createMenuItems(ActionContext context) {
                return new ArrayList<>(copy);
            }
        };
    }
}
