/*
 * Provides a click-handler base that turns the entries a subclass builds for a click into plain
 * menu items. Subclasses supply three entry lists for each MouseTarget. collectItems wraps the
 * click context in a MouseTarget and calls buildEntries. It then skips separators and copies each
 * entry's text, enabled state, action and icon. The static createEntry overloads build ActionItem2
 * entries from a title and either an icon or an icon path.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

public abstract class MenuProvider implements ClickHandler {
    @NonNull
    private AppContext3 provider;

    @NonNull
    protected AppContext3 isBold() {
        return provider;
    }

    public MenuProvider(@NonNull AppContext3 provider) {
        this.provider = Objects.requireNonNull(provider);
    }

    @Deprecated
    public static ActionItem2 createEntry(String title, String iconPath, boolean enabled, boolean bold, Runnable r) {
        ImageIcon icon = null;
        // A null or empty path means no icon; any other path is loaded at 16 pixels.
        if (iconPath != null && !iconPath.equals("")) {
            icon = IconLoader.loadIcon("", iconPath, 16);
        }
        return createEntry(title, icon, enabled, bold, r);
    }

    public static ActionItem2 createEntry(LocalizedString title, String iconPath, boolean enabled, boolean bold, Runnable r) {
        ImageIcon icon = null;
        if (iconPath != null && !iconPath.equals("")) {
            icon = IconLoader.loadIcon("", iconPath, 16);
        }
        return createEntry(title, icon, enabled, bold, r);
    }

    @Deprecated
    public static ActionItem2 createEntry(String title, ImageIcon icon, boolean enabled, boolean bold, Runnable r) {
        ActionItem2 entry = new ActionItem2(title, bold, icon, r);
        // Enabled is set after construction, since the ActionItem2 constructor called here takes
        // only the title, bold flag, icon and action.
        entry.withEnabled(enabled);
        return entry;
    }

    public static ActionItem2 createEntry(LocalizedString title, ImageIcon icon, boolean enabled, boolean bold, Runnable r) {
        ActionItem2 entry = new ActionItem2(title, bold, icon, r);
        entry.withEnabled(enabled);
        return entry;
    }

    /**
     * Adds a separator to the list passed in and returns that same list, for chaining.
     */
    public static List<MenuEntry2> withSeparator(List<MenuEntry2> items) {
        items.add(new SeparatorEntry());
        return items;
    }

    /** The entries of {@link #buildEntries} for the click, as the menu items of a click handler (separators left out). */
    @Override
    public Collection<MenuItem> collectItems(InputContext context) {
        // The target gets buildEntries as its action provider, and buildEntries is then also
        // called directly on that target to produce the items.
        ActionProvider actions = this::buildEntries;
        MouseTarget target = new MouseTarget(context.component(), actions, context.point(), context.shiftDown());
        List<MenuItem> items = new ArrayList<>();
        for (MenuEntry2 entry : buildEntries(target)) {
            if (!(entry instanceof SeparatorEntry)) {
                // Tooltip, bold and selected state are not carried over, and the text is passed as
                // an already resolved string.
                MenuItem item = new MenuItem(new LocalizedMessage(null, entry.getText()), entry.isEnabled(), null, entry.getAction());
                item.setIcon(entry.getIcon());
                items.add(item);
            }
        }
        return items;
    }

    public abstract List<MenuEntry2> buildEntries(MouseTarget target);
    public abstract List<MenuEntry2> buildContextEntries(MouseTarget target);
    public abstract List<MenuEntry2> buildSecondaryEntries(MouseTarget target);
}
