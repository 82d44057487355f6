package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Passes the precedence chosen in the Y axis combo box to the coordinate panel.
 */
class AxisYSelectionListener implements ActionListener {

    private final AxisCoordinatePanel owner;

    AxisYSelectionListener(AxisCoordinatePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only combo box sources are handled. The selected item is passed on even when null.
        if (e.getSource() instanceof JComboBox<?> combo) {
            owner.setValue(Anchor.AXISY_PRECEDENCE, combo.getSelectedItem(), false);
        }
    }
}
