/*
 * Shows the placemarks of an item as rows of a Swing table with eight fixed columns. Each column
 * index maps to one Placemark getter, and the name and class arrays are indexed by the column
 * constants. Rows change only through addRow, removeRow and clear, and each fires the matching
 * table event so that attached views refresh. selectedRow is shifted so it keeps pointing at the
 * same placemark when earlier rows are removed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the placemarks of an item: id, selection, name, coordinates, data-system mark and note.
 * Names and notes of unlocked placemarks can be edited.
 */
public class MessageTableModel extends AbstractTableModel {
    private static final long serialVersionUID = -1858329650271427395L;

    public static final int ID_COLUMN = 0;
    public static final int SELECTED_COLUMN = 1;
    public static final int NAME_COLUMN = 2;
    public static final int X_COLUMN = 3;
    public static final int Y_COLUMN = 4;
    public static final int Z_COLUMN = 5;
    public static final int MARKED_COLUMN = 6;
    public static final int NOTE_COLUMN = 7;

    /**
     * Both arrays are indexed by the column constants, so a new column needs an entry in each
     * array and a case in getValueAt.
     */
    private static final String[] COLUMN_NAMES = { "Id", "Selected", "Name", "X", "Y", "Z", "Marked", "Note" };
    private static final Class<?>[] COLUMN_CLASSES = { Long.class, Boolean.class, String.class, Double.class,
            Double.class, Double.class, Boolean.class, String.class };

    /** Index of the selected row, -1 for none. */
    public int selectedRow = -1;

    private final Item5 source;
    private final List<Placemark> rows = new ArrayList<>();

    public MessageTableModel(Item5 source) {
        this.source = source;
    }

    /** @return the item the placemarks belong to */
    public Item5 getSource() {
        return source;
    }

    /** @return the rows, unmodifiable */
    public List<Placemark> getRows() {
        return Collections.unmodifiableList(rows);
    }

    public Placemark getRowAt(int row) {
        // An out-of-range row gives null here, while getValueAt and setValueAt throw from
        // rows.get.
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public Placemark getEntryAt(int row) {
        return getRowAt(row);
    }

    public void removeRow(int row) {
        if (row < 0 || row >= rows.size())
            return;
        rows.remove(row);
        // Keeps the selection on the same placemark: removing row 2 while row 5 is selected moves
        // the selection to row 4, and removing the selected row itself clears it.
        if (selectedRow == row)
            selectedRow = -1;
        else if (selectedRow > row)
            selectedRow--;
        fireTableRowsDeleted(row, row);
    }

    public void addRow(Placemark placemark) {
        rows.add(placemark);
        // The new row is always last, so the inserted range is the single index size - 1, for
        // example 3 after a fourth row is added.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void clear() {
        int size = rows.size();
        rows.clear();
        selectedRow = -1;
        // No event is fired for an already empty table, because the range 0 to -1 would be
        // meaningless.
        if (size > 0)
            fireTableRowsDeleted(0, size - 1);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return COLUMN_CLASSES[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        Placemark p = rows.get(row);
        switch (column) {
            case ID_COLUMN:
                return p.getId();
            case SELECTED_COLUMN:
                return p.isSelected();
            case NAME_COLUMN:
                return p.getName();
            case X_COLUMN:
                return p.getX();
            case Y_COLUMN:
                return p.getY();
            case Z_COLUMN:
                return p.getZ();
            case MARKED_COLUMN:
                return p.getMarked();
            case NOTE_COLUMN:
                return p.getNote();
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return (column == NAME_COLUMN || column == NOTE_COLUMN) && !rows.get(row).isLocked();
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Placemark p = rows.get(row);
        // A null value from the editor is stored as an empty string; for any other column the
        // method returns without firing an update.
        if (column == NAME_COLUMN)
            p.setName(value == null ? "" : value.toString());
        else if (column == NOTE_COLUMN)
            p.setNote(value == null ? "" : value.toString());
        else
            return;
        fireTableCellUpdated(row, column);
    }
}
