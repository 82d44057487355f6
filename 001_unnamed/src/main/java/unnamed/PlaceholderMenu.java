package unnamed;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A menu that stands in while its real entries are not known: it shows disabled entries whose actions do nothing,
 * an idle entry telling that nothing is there yet and spacers between groups.
 */
class PlaceholderMenu extends JMenu {

    private static final long serialVersionUID = 1L;

    PlaceholderMenu(String title) {
        super(title);
    }

    /** Adds the disabled entry saying that the menu has nothing yet. */
    JMenuItem addIdleEntry(String text) {
        JMenuItem item = add(new IdleAction(this, text));
        // The entry is disabled, so its action is never run from the menu.
        item.setEnabled(false);
        return item;
    }

    /** Adds a disabled entry that only keeps space between groups. */
    JMenuItem addSpacer(String text) {
        JMenuItem item = add(new SpacerAction(this, text));
        item.setEnabled(false);
        return item;
    }
}
