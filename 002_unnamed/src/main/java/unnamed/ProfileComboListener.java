package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * Follows the room picked in a session panel: the second placemark list shows the placemarks of the room's item,
 * and with the default check ticked the route table is filtered again.
 */
class ProfileComboListener implements ActionListener {
    final SessionPanel owner;

    ProfileComboListener(final SessionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        // An unknown name or no selection gives no cell, and both placemark lists end up empty.
        final ColumnCell cell = owner.itemsByName.get((String) owner.profileCombo.getSelectedItem());
        final Item3 item = cell != null ? cell.getItem() : null;
        final List<?> placemarks = item != null ? item.getPlacemarks() : null;
        // Cleared before refilling, so the previous room's placemarks do not remain.
        owner.secondCategoryItems.clear();
        final DefaultComboBoxModel<String> names = new DefaultComboBoxModel<>();
        if (placemarks != null) {
            for (Object entry : placemarks) {
                // Every entry of the item's placemark list must be a Placemark.
                final Placemark placemark = (Placemark) entry;
                // With duplicate names the later placemark replaces the earlier one in the map,
                // while the combo lists both.
                owner.secondCategoryItems.put(placemark.getName(), placemark);
                names.addElement(placemark.getName());
            }
        }
        if (owner.secondCategoryCombo != null) {
            owner.secondCategoryCombo.setModel(names);
        }
        // The routes are filtered again only while the default check is ticked.
        if (owner.defaultCheck != null && owner.defaultCheck.isSelected()) {
            PanelSecondButtonListener.applyFilter(owner);
        }
    }
}
