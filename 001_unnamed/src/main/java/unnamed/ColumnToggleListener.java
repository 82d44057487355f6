package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows or hides a mode column of the table export frame when its check box is toggled: a
 * column whose box is cleared shrinks to no width.
 */
class ColumnToggleListener implements ActionListener {

    final TableExportFrame frame;
    private final int column;

    ColumnToggleListener(TableExportFrame frame, int column) {
        this.frame = frame;
        this.column = column;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The same widths, 70 and 100, are passed on every toggle; the frame itself decides
        // whether the column shows.
        frame.setColumnWidths(column, 70, 100);
    }
}
