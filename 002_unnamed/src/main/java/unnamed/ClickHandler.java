package unnamed;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * Something that offers a menu where it is clicked: the items for the click's context. A right click shows them as
 * a popup menu; so does a double click unless the handler does something else.
 */
@FunctionalInterface
public interface ClickHandler {

    /** The menu items for the click described by the context. */
    Collection<MenuItem> collectItems(InputContext context);

    /** Shows the menu items of the click as a popup menu. */
    default void handleRightClick(MouseEvent event) {
        // The context is built from this handler and the mouse event.
        new InputContext(this, event).showPopup();
    }

    default void handleDoubleClick(InputContext context) {
        context.showPopup();
    }

    /** A handler that offers the given items wherever it is clicked. */
    static ClickHandler createMenu(List<? extends MenuItem> items) {
        // The list is copied, so later changes to the caller's list don't change the menu; every
        // call returns this same copy.
        final List<MenuItem> copy = new ArrayList<>(items);
        return context -> copy;
    }

    /** The menu items of tree nodes until the application sets its own provider: none. */
    static Function<InputContext, List<MenuItem>> defaultColumnProvider() {
        // A new list on each call, so a caller may add to it.
        return context -> new ArrayList<>();
    }

    /** A handler that offers the items of several bindings together. */
    static ClickHandler combine(List<? extends MenuItem> items) {
        // The items come already joined; this is createMenu under another name.
        return createMenu(items);
    }
}
