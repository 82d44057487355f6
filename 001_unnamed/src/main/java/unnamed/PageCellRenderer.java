package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the page column of a tree table: the page a row refers to, centred. A number is shown
 * as a whole page number, an empty cell as blank.
 */
public class PageCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -2364907418522637004L;

    /** The table whose page column this renders. */
    final JTable owner;

    public PageCellRenderer(final JTable owner) {
        super();
        this.owner = owner;
        // The cell is centred once for every cell this renderer draws.
        this.setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        final Object shown;
        // Any Number is shown as a whole number; longValue drops a fraction, so 2.7 shows as "2".
        if (value instanceof Number) {
            shown = Long.toString(((Number) value).longValue());
        } else {
            // Null becomes an empty string so the cell shows blank; other values are passed
            // through unchanged.
            shown = value == null ? "" : value;
        }
        return super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
    }
}
