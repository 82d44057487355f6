package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The export button of the plate-detection window: exports the data of the window's document,
 * whose root cell it was made for.
 */
public class ExportToolAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    final MainWindow owner;
    private final CellRef cellRef;

    ExportToolAction(MainWindow owner, String name, CellRef cellRef) {
        super(name);
        this.owner = owner;
        this.cellRef = cellRef;
    }

    /** The root cell of the document the button was made for. */
    public CellRef getCellRef() {
        return cellRef;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.exportData();
    }
}
