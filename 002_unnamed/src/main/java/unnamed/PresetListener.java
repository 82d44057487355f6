package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Makes the coordinate format chosen in the transform bar's combo box the registry's chosen one. */
class PresetListener implements ActionListener {

    final ColorPanel2 owner;

    PresetListener(ColorPanel2 owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only the combo's own events change the registry's choice.
        if (event.getSource() != owner.presetCombo) {
            return;
        }
        Object chosen = owner.presetCombo.getSelectedItem();
        // Items that are not formats leave the registry's choice as it is.
        if (chosen instanceof FileFormat) {
            Registry2.getInstance().select(chosen);
        }
    }
}
