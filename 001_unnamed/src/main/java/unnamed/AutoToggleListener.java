package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Listener of the automatic box of the data editor's filter row: while the filter is applied automatically its
 * reset and apply buttons are hidden; unticked, they are shown.
 */
class AutoToggleListener implements ActionListener {

    final DataEditorPanel owner;
    private final JPanel buttons;

    AutoToggleListener(final DataEditorPanel owner, final JPanel buttons) {
        this.owner = owner;
        this.buttons = buttons;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        final JCheckBox source = (JCheckBox) evt.getSource();
        if (source.isSelected()) {
            owner.topPanel.remove(buttons);
            // Ticking applies the filter at once, so the rows shown match the automatic mode.
            ApplyListener.applyFilter(owner);
        } else {
            owner.topPanel.add(buttons);
        }
        // The panel's children changed, so it is laid out again and repainted within 50 ms.
        owner.validate();
        owner.repaint(50L);
    }
}
