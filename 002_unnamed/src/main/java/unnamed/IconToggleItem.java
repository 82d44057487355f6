package unnamed;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * The menu item of a SwitchableItem: checked while the item's condition holds, shown with the first icon
 * when checked and the alternative icon when not; choosing it hands the new state to the item's listener.
 */
public class IconToggleItem extends JCheckBoxMenuItem {

    private final SwitchableItem item;

    public IconToggleItem(SwitchableItem item, Icon icon, Icon alt) {
        // The alternative icon is the normal one and the first shows when checked; the item's
        // condition sets the initial state.
        super(item.getText(), alt, item.isConditionMet());
        this.item = item;
        setSelectedIcon(icon);
        addActionListener(e -> {
            if (this.item.onChange != null) {
                this.item.onChange.accept(isSelected());
            }
            // The text is read again after the listener, which may change it.
            setText(this.item.getText());
        });
    }

    public SwitchableItem getItem() {
        return item;
    }
}
