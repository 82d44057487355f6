package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a {@link DownloadTable}: one profile job per row, its format in the FILETYPE column and its progress
 * (a percentage, or zero and below for the index of its status) in the STATUS column.
 */
public class DownloadTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * Rows are held in the order they were added, and a row index is a position in this list.
     */
    private final List<ProfileLoader> items = new ArrayList<>();
    final DownloadTable table;

    public DownloadTableModel(DownloadTable table) {
        this.table = table;
    }

    public void refresh() {
        fireTableDataChanged();
    }

    public void removeItem(int row) {
        // An index out of range throws before any event fires.
        items.remove(row);
        fireTableDataChanged();
    }

    /** Appends the row and returns its index. */
    public int addItem(ProfileLoader item) {
        items.add(item);
        int row = items.size() - 1;
        // This fires a full data change rather than an insert, so the table redraws every row.
        fireTableDataChanged();
        return row;
    }

    public ProfileLoader getItem(int row) {
        return items.get(row);
    }

    public List<ProfileLoader> getItems() {
        // This is the live list, and changing it fires no event, so call refresh after.
        return items;
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return DownloadTable.COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return DownloadTable.COLUMNS[column].name();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // STATUS reports Integer so the table picks its renderer by that class.
        return DownloadTable.COLUMNS[column] == FileColumn.STATUS ? Integer.class : FileValue.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        ProfileLoader item = items.get(row);
        switch (DownloadTable.COLUMNS[column]) {
            case FILETYPE:
                return item.getSettings();
            case STATUS:
                return item.getProgress();
            default:
                // Other columns have no value.
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
