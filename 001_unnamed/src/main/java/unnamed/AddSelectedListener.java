package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener assigning the selected item to the bookings and hiding the dialog.
 */
class AddSelectedListener implements ActionListener {
	
	/**
	 * Dialog
	 */
	final DataEditorPanel dialog;
	
	/**
	 * Create listener.
	 * @param dialog dialog
	 */
	AddSelectedListener(final DataEditorPanel dialog) {
		this.dialog = dialog;
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		
		final String name = (String) dialog.nameCombo.getSelectedItem();
		Item item = dialog.itemsByName.get(name);
		Booking booking = dialog.selectedBooking();
		if (item != null && booking != null) {
			booking.setItem(item);
			item.getBookingList().add(booking);
		}
		
		dialog.setVisible(false);
	}

}
