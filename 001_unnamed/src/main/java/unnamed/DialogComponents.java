package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.text.DateFormat;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * The components of the entries dialog: the list of entries with its context menu, the history
 * of saved entries, and the name field and position shared by the dialogs that name an entry.
 */
public class DialogComponents {

    /** The field the name of a new entry is typed in. */
    public static final JTextField nameField = new JTextField(20);

    /** The start of the label of a new history entry; the date follows it. */
    public static String entryLabel = "Entry";

    /** Where the naming dialogs open. */
    public static Point dialogLocation = new Point(100, 100);

    /**
     * Built on a DefaultListModel, so callers can cast getModel() to add and remove entries.
     */
    public final JList<Object> entryList = new JList<>(new DefaultListModel<>());

    public final JList<HistoryEntry> historyList = new JList<>(new DefaultListModel<>());

    /** How the dates of history entries are written. */
    public final DateFormat dateFormat = DateFormat.getDateTimeInstance();

    /**
     * Menu items start enabled; updateState has to run after each selection change to match them
     * to the selection.
     */
    private final JPopupMenu entryMenu = new JPopupMenu();

    /** The context menu of the entry list. */
    public JPopupMenu getEntryMenu() {
        return entryMenu;
    }

    /** Enables the entry menu's items only while an entry is selected. */
    public void updateState() {
        boolean selected = !entryList.isSelectionEmpty();
        // Every component of the menu is switched, not only menu items.
        for (Component item : entryMenu.getComponents()) {
            item.setEnabled(selected);
        }
    }
}
