/*
 * Shows the table's row menu only when the pointer moves onto a different row, keeping the last
 * row in the table's lastRow holder.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RowHoverListener extends MouseAdapter {
    final ListTable table;

    RowHoverListener( final ListTable table ) {
        this.table = table;
    }

    @Override
    public void mouseMoved( MouseEvent e ) {
        final int ry = table.rowAtPoint( e.getPoint() );
        if(table.lastRow.get() != ry){
            table.lastRow.set(ry);
            table.showMenuAt( table.lastRow.get(), e );
        }
        super.mouseMoved( e );
    }
}
