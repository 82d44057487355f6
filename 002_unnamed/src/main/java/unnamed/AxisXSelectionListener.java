package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Passes the precedence chosen in the X axis combo box to the coordinate panel.
 */
class AxisXSelectionListener implements ActionListener {

    private final AxisCoordinatePanel owner;

    AxisXSelectionListener(AxisCoordinatePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only combo box sources are handled. The selected item is passed on even when null.
        if (e.getSource() instanceof JComboBox<?> combo) {
            owner.setValue(Anchor.AXISX_PRECEDENCE, combo.getSelectedItem(), false);
        }
    }
}
