package unnamed;

import javax.swing.JMenuItem;

/**
 * Builds the Swing components of menu entries.
 */
public final class MenuItemFactory {

    private MenuItemFactory() {
    }

    /**
     * A menu entry with the text and the state given, showing the icon at the path (none for an empty path) and
     * running the action when chosen. Bold entries are drawn as the others.
     */
    public static MenuItem create(String text, String iconPath, boolean enabled, boolean bold, Runnable action) {
        // Entries made here have no tooltip and priority 0.
        MenuItem item = new MenuItem(new LocalizedMessage(text), enabled, null, action);
        // A null or empty path means no icon; otherwise it is loaded with the size argument 16.
        if (iconPath != null && !iconPath.isEmpty()) {
            item.setIcon(ImageIcons.loadScaledIcon(iconPath, 16));
        }
        return item;
    }

    /** @return a menu item with the entry's text, icon, tooltip and state, running its action when chosen */
    public static JMenuItem createMenuItem(MenuItem item) {
        // Text, icon, tooltip and state are read once; later changes to the entry do not reach
        // this component.
        JMenuItem menuItem = new JMenuItem(item.getText(), item.getIcon());
        menuItem.setToolTipText(item.getTooltipText());
        menuItem.setEnabled(item.isEnabled());
        // No listener without an action. When clicked, run() checks again whether the entry is
        // enabled.
        if (item.hasAction())
            menuItem.addActionListener(e -> item.run());
        return menuItem;
    }
}
