/*
 * Table that stripes unselected rows by view index: even rows keep the table background and odd
 * rows turn light gray, so row 3 is gray. Selected rows keep the renderer's selection colors.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class StripedTable extends JTable {
    private static final long serialVersionUID = 1L;

    final ResultsPanel owner;

    StripedTable(ResultsPanel owner, TableModel dm) {
        super(dm);
        this.owner = owner;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);

        if (!isRowSelected(row)) {
            c.setBackground(row % 2 == 0 ? getBackground() : Color.LIGHT_GRAY);
        }

        return c;
    }
}
