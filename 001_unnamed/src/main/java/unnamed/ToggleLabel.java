package unnamed;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * The check box of a tree row drawn as a label: it shows its icon while checked and a greyed copy of it while not,
 * and is enabled while the row's document can be toggled.
 */
class ToggleLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    final IconRowRenderer owner;
    private final Icon checkedIcon;
    private final Icon uncheckedIcon;

    ToggleLabel(IconRowRenderer owner, Icon icon) {
        super(icon);
        this.owner = owner;
        this.checkedIcon = icon;
        // The greyed copy is made once, from the look and feel current at construction.
        this.uncheckedIcon = icon == null ? null : UIManager.getLookAndFeel().getDisabledIcon(this, icon);
        // Starts unchecked.
        setState(false);
    }

    /** Checked for any state other than 0 (a document's state number). */
    void setState(int state) {
        // Any non-zero state, negative ones included, counts as checked.
        setState(state != 0);
    }

    void setState(boolean checked) {
        setIcon(checked ? checkedIcon : uncheckedIcon);
    }

    void setActive(boolean active) {
        // Only enables or disables the label; the icon is left to setState.
        setEnabled(active);
    }
}
