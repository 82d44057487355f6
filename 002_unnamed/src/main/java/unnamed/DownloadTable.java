/*
 * Wraps a Swing JTable over a DownloadTableModel whose rows are ProfileLoader items. The
 * constructor creates the model with a back reference to this wrapper, then sets an icon renderer
 * on the file-type column and a progress renderer on the status column. The search methods scan
 * rows for a column value that matches a string ignoring case, optionally skipping one
 * ProfileLoader compared by identity. Adding and removing rows goes through the model. In the
 * scanning and removal loops, whether the first pass checks bounds depends on
 * ProfileLoader.getCounters().
 */
package unnamed;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class DownloadTable
{
    public static final FileColumn[] COLUMNS = FileColumn.values();
    private JTable table;
    private DownloadTableModel model;

    public JTable getTable ( )
    {
        return table;
    }

    public void setTable ( JTable whatever )
    {
        table = whatever;
    }

    public DownloadTableModel getModel2 ( )
    {
        return model;
    }

    public void setModel ( DownloadTableModel whatever )
    {
        model = whatever;
    }

    public DownloadTable ( )
    {
        final DownloadTable downloadsTable = this;
        DownloadTableModel model = new DownloadTableModel(downloadsTable);
        setTable(new JTable(model));
        // Reads the model back from the table; it is the instance created just above.
        setModel((DownloadTableModel) getTable().getModel());

        // Columns are looked up by position in the column model, which matches FileColumn order
        // only while the columns have not been reordered.
        getTable().getColumnModel().getColumn(FileColumn.FILETYPE.index()).setCellRenderer(new IconTableCellRenderer(this));

        ProgressTableCellRenderer progressRenderer = new ProgressTableCellRenderer(
            this);
        TableColumn statusColumn = getTable().getColumnModel().getColumn(FileColumn.STATUS.index());
        statusColumn.setCellRenderer(progressRenderer);
    }

    /**
     * Setting all three widths to 0 collapses the column while it stays in the model; index is a
     * position in the column model.
     */
    public void hideColumn ( final int index )
    {
        getTable().getColumnModel().getColumn(index).setPreferredWidth(0);
        getTable().getColumnModel().getColumn(index).setMinWidth(0);
        getTable().getColumnModel().getColumn(index).setMaxWidth(0);
    }

    public void refresh ( )
    {
        getModel2().refresh();
    }

    public void rowsUpdated ( int i, int j )
    {
        getModel2().fireTableRowsUpdated(i, j);
    }

    public void removeRow ( final int rowIndex )
    {
        getModel2().removeItem(rowIndex);
    }

    /**
     * Adds obj as a new row; addItem returns its row index, which is then stored on obj.
     */
    public void refreshRow ( final ProfileLoader obj )
    {
        int value = ((DownloadTableModel) getTable().getModel()).addItem(obj);
        obj.setRowIndex(value);
    }

    /**
     * Returns the first row whose column i value, via toString, equals browser ignoring case, or
     * -1. Example: with column values "x" and "ABC" and browser "abc", it returns 1 unless row 1's
     * item is the same object as hasCGS.
     */
    public int findRowIndex ( String browser, int i, ProfileLoader hasCGS )
    {
        {
            // When counters() is null the first row is tested before the bounds check.
            int checkBounds;
            int row = 0;
            if ( ProfileLoader.getCounters() != null )
            {
                checkBounds = 1;
            }
            else
            {
                checkBounds = 0;
            }
            for ( ;; )
            {
                if ( checkBounds != 0 )
                {
                    if ( row >= getModel2().getRowCount() )
                    {
                        break;
                    }
                    checkBounds = 0;
                    continue;
                }
                {
                    // hasCGS is compared by identity, so an equal but distinct ProfileLoader is
                    // not skipped.
                    if ( ( hasCGS == null || hasCGS != getModel2().getItem(row) ) && getModel2().getValueAt(row, i).toString().equalsIgnoreCase(browser) )
                    {
                        return row;
                    }
                    row++;
                    checkBounds = 1;
                }
            }
            return -1;
        }
    }

    /**
     * Works like findRowIndex but returns the row's ProfileLoader, or null when nothing matches.
     */
    public ProfileLoader findRow ( String browser, int i, ProfileLoader hasCGS )
    {
        {
            // When counters() is null the first row is tested before the bounds check.
            int checkBounds;
            int row = 0;
            if ( ProfileLoader.getCounters() != null )
            {
                checkBounds = 1;
            }
            else
            {
                checkBounds = 0;
            }
            for ( ;; )
            {
                if ( checkBounds != 0 )
                {
                    if ( row >= getModel2().getRowCount() )
                    {
                        break;
                    }
                    checkBounds = 0;
                    continue;
                }
                {
                    if ( ( hasCGS == null || hasCGS != getModel2().getItem(row) ) && getModel2().getValueAt(row, i).toString().equalsIgnoreCase(browser) )
                    {
                        return getModel2().getItem(row);
                    }
                    row++;
                    checkBounds = 1;
                }
            }
            return null;
        }
    }

    /**
     * Only the upper bound is checked; the index goes to the model as given.
     */
    public ProfileLoader getRow ( int index )
    {
        if ( index < getRowCount2() )
        {
            return getModel2().getItem(index);
        }
        return null;
    }

    public int getRowCount2 ( )
    {
        return getModel2().getRowCount();
    }

    /**
     * Removing from the last row down keeps the indices of rows not yet removed valid.
     */
    public void removeAllRows ( )
    {
        {
            // When counters() is null the last row is removed before the bounds check.
            int i = getModel2().getRowCount() - 1;
            int checkBounds;
            if ( ProfileLoader.getCounters() != null )
            {
                checkBounds = 1;
            }
            else
            {
                checkBounds = 0;
            }
            for ( ;; )
            {
                if ( checkBounds != 0 )
                {
                    if ( i < 0 )
                    {
                        break;
                    }
                    checkBounds = 0;
                    continue;
                }
                getModel2().removeItem(i);
                i--;
                checkBounds = 1;
            }
        }
    }

    /**
     * Returns 0 when no model is set. Otherwise it counts the items whose settings are found in
     * list by its contains check; each item counts at most once, however often its value appears
     * in list.
     */
    public int countMatchingRows ( final List<FileValue> list )
    {
        if ( getModel2() == null )
        {
            return 0;
        }
        final var items = getModel2().getItems();
        final var matchingItems = items.stream().filter(fileEntry ->
        {
            final var itemValue = fileEntry.getSettings();
            return list.contains(itemValue);
        });
        return (int) matchingItems.count();
    }

}
