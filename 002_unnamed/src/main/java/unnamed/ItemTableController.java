package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;

/**
 * Edits the item table of a settings panel: the Delete key takes the selected items (named in the table's second
 * column) out of the settings, and the table is filled again from them.
 */
public class ItemTableController extends KeyAdapter {

    private final JTable table;

    private final ItemNode2 settings;

    public ItemTableController(JTable table, ItemNode2 settings) {
        this.table = table;
        this.settings = settings;
        table.addKeyListener(this);
    }

    @Override
    public void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_DELETE) {
            removeSelected();
        }
    }

    /** Takes the selected items out of the settings; true if one was taken out. */
    public boolean removeSelected() {
        if (settings == null) {
            return false;
        }
        boolean removed = false;
        for (int row : table.getSelectedRows()) {
            // Converts the view row to the model row so a sorted or filtered table removes the
            // right item; column 1 holds the name.
            Object name = table.getModel().getValueAt(table.convertRowIndexToModel(row), 1);
            // Counts only when the settings held a value under that name.
            if (name != null && settings.getItems().remove(name.toString()) != null) {
                removed = true;
            }
        }
        // The table is refilled only when something was taken out.
        if (removed) {
            SettingsPanels.fillTable(settings, table);
            table.revalidate();
        }
        return removed;
    }
}
