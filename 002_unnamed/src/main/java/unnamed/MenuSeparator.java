package unnamed;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * A line between groups of menu entries; it can't be chosen.
 */
public class MenuSeparator extends MenuEntry {

    public MenuSeparator() {
        super();
    }

    @Override
    public JComponent createMenuItem() {
        // A new separator each time, since a Swing component can sit in only one menu.
        return new JSeparator();
    }
}
