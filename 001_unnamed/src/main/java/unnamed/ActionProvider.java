package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;

/**
 * Something that offers actions where the user clicks: the menu entries for a mouse target. A
 * double click runs the first enabled action, a right click shows them all in a popup menu.
 */
public interface ActionProvider {

    /** The actions offered at the mouse target. */
    Collection<MenuEntry2> createActions(MouseTarget target);

    /**
     * By default the same entries as createActions.
     */
    default Collection<MenuEntry2> findItems(MouseTarget target) {
        return createActions(target);
    }

    /** Runs the first enabled action offered at the target. */
    default void handle(MouseTarget target) {
        // The entries are asked for afresh on every call. Only the first enabled one runs, and
        // with none enabled nothing happens.
        for (MenuEntry2 entry : createActions(target)) {
            if (entry.isEnabled()) {
                entry.getAction().run();
                return;
            }
        }
    }

    /** Shows the actions offered where the mouse event happened in a popup menu. */
    default void handle(MouseEvent event) {
        new MouseTarget(this, event).dispatch();
    }

    /** A provider that offers no actions. */
    static ActionProvider createDefaultProvider() {
        // Every call returns a new empty list.
        return target -> new ArrayList<>();
    }

    /** A provider that offers the given entries wherever the user clicks. */
    static ActionProvider toActions(List<MenuEntry2> entries) {
        // Copied once, so later changes to the given list don't show. Every target gets this same
        // copy.
        List<MenuEntry2> copy = new ArrayList<>(entries);
        return target -> copy;
    }

    /** A provider that offers the Swing actions as menu entries. */
    static ActionProvider of(List<? extends Action> actions) {
        List<MenuEntry2> entries = new ArrayList<>();
        for (Action a : actions) {
            Object name = a.getValue(Action.NAME);
            Object hint = a.getValue(Action.SHORT_DESCRIPTION);
            // A null name gives empty text. The command string is String.valueOf(name), which is
            // "null" in that case.
            ActionItem2 item = new ActionItem2(new LocalizedString(name == null ? "" : name.toString()), false,
                    hint == null ? null : hint.toString(),
                    () -> a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, String.valueOf(name))));
            // Read once, when the entry is built. Later enable changes of the Swing action are not
            // followed.
            item.withEnabled(a.isEnabled());
            entries.add(item);
        }
        // The same list is shared by every target.
        return target -> entries;
    }
}
