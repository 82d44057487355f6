package unnamed;

import java.util.List;

/**
 * Both methods always return true, and they add the entry whether or not it is enabled.
 */
public class ItemFactory {

    /** Key of the label of the entry that brings one item into the top view. */
    static final String FOCUS_KEY = "ItemFactory.focus";
    /** Key of the label of the entry that brings several items into the top view. */
    static final String FOCUS_ALL_KEY = "ItemFactory.focusAll";
    /** Key of the tooltip of the entries that bring items into the top view. */
    static final String FOCUS_TIP_KEY = "ItemFactory.focusTip";

    /** Adds the entry that runs the action bringing the items into the top view. */
    public static boolean addFocusEntries(boolean enabled, List<MenuEntry> entries, Runnable action) {
        // This always uses the several-items label, whatever the action does.
        entries.add(new MenuItem(new LocalizedMessage(FOCUS_ALL_KEY), enabled,
                new LocalizedMessage(FOCUS_TIP_KEY).toString(), action));
        return true;
    }

    /** Adds the entry that moves the top view above the item's placed position and shows the item there. */
    public static boolean addFocusEntry(Item item, boolean enabled, List<MenuEntry> entries) {
        Runnable action = () -> {
            item.setTopViewVisible(true, true);
            // Without a context or a view the item is still made visible, but the view does not
            // move.
            ContentController view = AppContext5.getInstance() != null ? AppContext5.getInstance().getView() : null;
            if (view != null) {
                // The target is the item's position put through its own transform, not its raw
                // position.
                view.moveTo(Transformer2.apply(item.getPosition(), item.getTransform()), null, -1);
            }
        };
        entries.add(new MenuItem(new LocalizedMessage(FOCUS_KEY), enabled,
                new LocalizedMessage(FOCUS_TIP_KEY).toString(), action));
        return true;
    }
}
