package unnamed;

import java.awt.BorderLayout;
import java.text.DateFormat;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * A panel with a list of dated entries and a filtered list of items, each with its context menu, and the
 * button confirming the chosen item. Its listeners reach its lists and models directly.
 */
public class ListMenuHost extends JPanel {
    private static final long serialVersionUID = 4316977280213654927L;

    /** Field the items are filtered with. */
    public final JTextField filterField = new JTextField(20);

    /** Label of the entries created from the entry menu, followed by their date. */
    public static String newItemLabel = "New";

    /** The entries. */
    public final JList<ListEntry> entryList = new JList<>(new DefaultListModel<>());

    /** The items matching the filter. */
    public final JList<String> itemList = new JList<>(new DefaultListModel<>());

    /** All the items, before filtering. */
    public final DefaultListModel<String> allItems = new DefaultListModel<>();

    /** All the objects the items name, before filtering. */
    public final DefaultListModel<Object> allObjects = new DefaultListModel<>();

    /** Confirms the chosen item. */
    public final JButton okButton = new JButton("OK");

    /** Format of the dates of new entries. */
    public final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    /**
     * Both menus start empty; callers fill them through getEntryMenu and getItemMenu.
     */
    private final JPopupMenu entryMenu = new JPopupMenu();
    private final JPopupMenu itemMenu = new JPopupMenu();

    public ListMenuHost() {
        super(new BorderLayout());
        // Single selection on both lists, so each list has at most one chosen entry.
        entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Stays disabled until itemListClicked sees a selected item.
        okButton.setEnabled(false);

        JPanel items = new JPanel(new BorderLayout());
        items.add(filterField, BorderLayout.NORTH);
        items.add(new JScrollPane(itemList), BorderLayout.CENTER);
        // The entries are on the left and the filter field with the items on the right; the OK
        // button spans the bottom.
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(entryList), items), BorderLayout.CENTER);
        add(okButton, BorderLayout.SOUTH);
    }

    /** @return the context menu of the entries */
    public JPopupMenu getEntryMenu() {
        return entryMenu;
    }

    /** @return the context menu of the items */
    public JPopupMenu getItemMenu() {
        return itemMenu;
    }

    /** Called when the item list is clicked: the choice can be confirmed once an item is selected. */
    public void itemListClicked() {
        // Also disables the button again when the click leaves nothing selected.
        okButton.setEnabled(!itemList.isSelectionEmpty());
    }
}
