/*
 * Runs the unit conversion dialog's saveAndClose when its window close button is used.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MinimizeOnCloseListener extends WindowAdapter {
    final UnitConversionDialog owner;

    MinimizeOnCloseListener(UnitConversionDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.saveAndClose();
    }
}
