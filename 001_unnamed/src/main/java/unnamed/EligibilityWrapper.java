package unnamed;

import java.util.List;

/**
 * The player's handle on an item of the project tree: it offers the player's actions (resize, move, reset) on the
 * item's event.
 */
public class EligibilityWrapper implements ActionProvider {

    private final Item item;

    public EligibilityWrapper(Item item) {
        this.item = item;
    }

    /** The item the player shows. */
    public Item getItem() {
        return item;
    }

    @Override
    public List<MenuEntry2> createActions(MouseTarget target) {
        // The menu is built from the target and the current context; the wrapped item is not
        // passed to it.
        return ContextMenus3.buildPlayerMenu(target, AppContext4.getCurrent());
    }
}
