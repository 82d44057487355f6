package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableRowHoverListener extends MouseAdapter {

  TableRowHoverListener(
      DataTable table) {
    this.table = table;
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    // Get the current row

    int currentRow = table.rowAtPoint(e.getPoint());

    if (table.lastRow.get() != currentRow) {
      // This should only process after a move to a new row.

      // Store this value for the next mouse event
      table.lastRow.set(currentRow);

      table.showTooltip(table.lastRow.get(), e);
    }

    super.mouseMoved(e);
  }

  final DataTable table;
}
