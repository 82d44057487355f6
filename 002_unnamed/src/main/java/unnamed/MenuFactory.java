package unnamed;

import java.util.List;

/**
 * Builds the submenus of the context menus.
 */
public final class MenuFactory {

    private MenuFactory() {
    }

    /** An empty submenu with that label and tooltip. */
    public static MenuNode createSubmenu(LocalizedMessage label, String tooltip) {
        return new MenuNode(label, tooltip);
    }

    /** Adds the entries to target, in order. */
    public static void addItems(List<MenuEntry> target, List<MenuEntry> entries) {
        // A null list adds nothing. The target must not be null and must accept additions.
        if (entries != null) {
            target.addAll(entries);
        }
    }
}
