/*
 * Swing table model over a list of Item5 and Placemark pairs, whose columns are described by
 * ColumnId through fromIndex. selectedRow holds one selection at a time. Only the active column is
 * editable: checking a row selects it, and unchecking any row clears the selection. getValueAt and
 * setValueAt catch every exception, log it, and leave the cell empty or unchanged.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import javax.swing.table.AbstractTableModel;

class ItemTableModel extends AbstractTableModel {

    private static final long serialVersionUID = -1849750454719642016L;
    List<Pair<Item5, Placemark>> rows = new ArrayList<>();
    /**
     * -1 means no row is selected; getPairAt turns it into null.
     */
    int selectedRow = -1;

    public Pair<Item5, Placemark> getSelectedPair() {
        return getPairAt(selectedRow);
    }

    public ItemTableModel() {
    }

    public List<Pair<Item5, Placemark>> getRows() {
        return rows;
    }

    public Pair<Item5, Placemark> getPairAt(int row) {
        // Only -1 is mapped to null; any other index outside the list throws from List.get.
        return (row == -1) ? null
                : rows.get(row);
    }

    public void addRow(@NonNull Pair<Item5, Placemark> pair) {
        // Each change fires a full data change, so every row is redrawn.
        rows.add(pair);
        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int row, int col) {

        switch (ColumnId.fromIndex(col))
        {
            case activeColumn:
                return true;
        }
        return false;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    public void refresh() {
        fireTableDataChanged();
    }

    public void removeRow(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        int length = ColumnId.values().length;
        // The table shows one column fewer than ColumnId has constants. For example, six constants
        // give five columns, at indexes 0 to 4.
        int columns = length - 1;

        return columns;
    }

    @Override
    public String getColumnName(int col) {

        return ColumnId.fromIndex(col).getTitle();
    }

    @Override
    public Class<?> getColumnClass(int col) {

        return ColumnId.fromIndex(col).getType();
    }


    @Override
    public Object getValueAt(int row, int col) {


        Pair<Item5, Placemark> r = getPairAt(row);

        if (r == null)
        {
            return null;
        }

        try
        {
            switch (ColumnId.fromIndex(col))
            {
                case activeColumn:
                    // Because only the selected row reports true, at most one checkbox appears
                    // checked.
                    if (row == selectedRow)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                case itemNameColumn:
                    return r.getKey().getName();

                case inDataSysColumn:
                    return r.getValue().getMarked();

                case nameColumn:
                    return r.getValue().getName();

                case commentColumn:
                    return r.getValue().getNote();
            }
            return null;
        }
        catch (Exception ignore)
        {
            // A failure such as a null key or value in the pair is logged here, and the cell shows
            // nothing.
            Log.logger.error(messages[0] + ignore.getMessage());
            return null;
        }
    }

    @Override
    public void setValueAt(Object v, int row, int col) {

        try
        {
            boolean modified = false; //if false - do not fire table update

            switch (ColumnId.fromIndex(col))
            {
                case activeColumn:
                    // The value is unboxed to boolean; a non-Boolean value throws and is logged
                    // below.
                    if ((boolean) v)
                    {
                        selectedRow = row;
                        modified = true;
                    }
                    else
                    {
                        selectedRow = -1;
                        modified = true;
                    }
            }
            // Only the active column sets modified, so edits to other columns fire no update.
            if (modified)
                fireTableRowsUpdated(row, row);
        }
        catch (Exception ignore)
        {
            Log.logger.error(messages[1] + ignore.getMessage());
        }
    }

    private static final String[] messages = new String[]{
            "".intern(),
            "".intern()};

}
