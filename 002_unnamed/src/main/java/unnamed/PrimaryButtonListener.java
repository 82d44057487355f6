package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Leads the route selected in a session panel's table to the room picked, which keeps the route too, and closes
 * the panel.
 */
class PrimaryButtonListener implements ActionListener {
	final SessionPanel dialog;

	PrimaryButtonListener(final SessionPanel dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		final String name = (String) dialog.profileCombo.getSelectedItem();
		ColumnCell cell = dialog.itemsByName.get(name);
		RoomRoute route = dialog.selectedRoute();
		// Without a room or a route nothing changes, but the panel still closes.
		if (cell != null && route != null) {
			// The target is set before the room takes the route into its list.
			route.setTarget(cell);
			cell.getRoutes().add(route);
		}
		dialog.setVisible(false);
	}
}
