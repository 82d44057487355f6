/*
 * Turns a click on the table into the menu of the row under the pointer, storing that row in the
 * table's lastRow first.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Shows the menu of the row clicked in the table. */
class RowClickListener extends MouseAdapter {
    final ListTable table;

    RowClickListener( final ListTable table ) {
        this.table = table;
    }

    @Override
    public void mouseClicked( MouseEvent e ) {
        final int row = table.rowAtPoint( e.getPoint() );
        // A negative row is skipped, so lastRow keeps its old value and no menu shows.
        if (row >= 0) {
            table.lastRow.set(row);
            table.showMenuAt( row, e );
        }
        super.mouseClicked( e );
    }
}
