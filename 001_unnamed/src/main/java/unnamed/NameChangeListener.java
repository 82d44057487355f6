package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * Listener of the item chosen in the filter row of the data editor: the peer landmarks offered are those of the
 * newly chosen item, and the filter is applied at once while it is automatic.
 */
class NameChangeListener implements ActionListener {

    final DataEditorPanel owner;

    NameChangeListener(final DataEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        // A name with no item leaves the landmark list empty.
        final Item item = owner.itemsByName.get((String) owner.nameCombo.getSelectedItem());
        final Component2 component = item != null ? item.getComponent() : null;
        final List<?> landmarks = component != null ? component.getLandmarks() : null;
        // Cleared before refilling, so the previous item's landmarks don't linger.
        owner.secondaryEntries.clear();
        final DefaultComboBoxModel<String> names = new DefaultComboBoxModel<>();
        if (landmarks != null) {
            for (Object entry : landmarks) {
                // Every element must be a Landmark; any other type throws ClassCastException.
                final Landmark landmark = (Landmark) entry;
                // With two landmarks of one name the map keeps the last, while the combo lists
                // both.
                owner.secondaryEntries.put(landmark.getName(), landmark);
                names.addElement(landmark.getName());
            }
        }
        if (owner.secondaryCombo != null) {
            // The new model replaces the old one; the combo may be absent.
            owner.secondaryCombo.setModel(names);
        }
        if (owner.autoCheck != null && owner.autoCheck.isSelected()) {
            // Runs only after secondaryEntries and the combo have been refilled.
            ApplyListener.applyFilter(owner);
        }
    }
}
