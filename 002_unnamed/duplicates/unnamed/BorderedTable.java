/*
 * Table that marks each selected row with a one-pixel red line along the top and bottom of every
 * cell. It does this by replacing the border of each renderer component it prepares for a selected
 * row; other cells keep the border the renderer gave them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class BorderedTable extends JTable {
    private static final long serialVersionUID = 1L;

    final ResultsPanel owner;

    BorderedTable(ResultsPanel owner, TableModel dm) {
        super(dm);
        this.owner = owner;
    }

    private Border selectedBorder = new MatteBorder(1, 0, 1, 0, Color.RED);
    private Border paddingBorder = new EmptyBorder(0, 1, 0, 1);
    /**
     * Red lines go on the outside, with one pixel of left and right padding inside them.
     */
    private Border rowBorder = new CompoundBorder(selectedBorder, paddingBorder);

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        JComponent jc = (JComponent) c;

        if (isRowSelected(row)) {
            jc.setBorder(rowBorder);
        }

        return c;
    }
}
