package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import geometry.Transform;

import org.jogamp.vecmath.Vector3f;

/**
 * Books a route in the room of a session panel from the panel's fields: its label, the room it leads to, its start
 * and end placements (the placemarks picked in the two lists), its times, and whether it is picked by itself; then
 * shows it in the route table.
 */
class DetailsButtonListener implements ActionListener {
	final SessionPanel dialog;

	DetailsButtonListener(final SessionPanel parent) {
		dialog = parent;
	}

	/** The placement at the placemark picked in the list; the origin when none is picked. */
	private static Transform placementOf(javax.swing.JComboBox combo, java.util.Map<String, Placemark> placemarks) {
		String selected = combo != null ? (String) combo.getSelectedItem() : "";
		Placemark placemark = placemarks.get(selected);
		Transform transform = new Transform();
		// Starts from the identity, so only the translation is set; the placemark's doubles are
		// narrowed to float.
		transform.setIdentity();
		if (placemark != null) {
			transform.setTranslation(new Vector3f((float) placemark.getX(), (float) placemark.getY(),
					(float) placemark.getZ()));
		}
		return transform;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		final String label = dialog.valueField.getText();
		final String name = (String) dialog.profileCombo.getSelectedItem();
		final boolean autoselect = dialog.defaultCheck.isSelected();
		final Date start = dialog.startPicker.getDate();
		final Date end = dialog.endPicker.getDate();
		final boolean present = dialog.enabledCheck.isSelected();
		Transform locationTransform = placementOf(dialog.firstCategoryCombo, dialog.firstCategoryItems);
		Transform transform = placementOf(dialog.secondCategoryCombo, dialog.secondCategoryItems);
		ColumnCell target = dialog.itemsByName.get(name);
		// The route id is one more than the number of routes already in the room: with 3 routes it
		// is "4". Both dates must be picked, or getTime throws before the route is added.
		final RoomRoute route = new RoomRoute("" + (dialog.room.getRoutes().size() + 1), label, target, present,
				transform, locationTransform, dialog.currentSchedule.getCalendar().getTimeInMillis(), autoselect,
				start.getTime(), end.getTime());
		// Without the second radio button the route is not alternate.
		route.setAlternate(dialog.modeRadioTwo != null && dialog.modeRadioTwo.isSelected());
		dialog.room.getRoutes().add(route);
		// The table is emptied before loadRows, so the rows are listed afresh.
		dialog.tableModel.setRowCount(0);
		dialog.loadRows();
	}
}
