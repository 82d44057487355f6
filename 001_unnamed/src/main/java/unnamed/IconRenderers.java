package unnamed;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

public enum IconRenderers implements IconRendererFactory {
    /** The entry's check box menu item (ActionCheckBoxMenuItem): checked while the entry is on, a press switches it. */
    ICON;

    @Override
    public JComponent create(ToggleMenuEntry entry) {
        // The icon and the enabled state are copied from the entry once, when the item is made.
        JCheckBoxMenuItem item = new ActionCheckBoxMenuItem(entry);
        item.setIcon(entry.getIcon());
        item.setEnabled(entry.isEnabled());
        return item;
    }
}
