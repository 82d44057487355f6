package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * Listener applying the selected item to a booking.
 */
class ApplySelectionListener implements ActionListener {

	/**
	 * Creates listener.
	 * @param parent parent
	 * @param entry entry
	 * @param row row of entry
	 * @param frame frame
	 */
	ApplySelectionListener(TableMouseListener parent, Booking entry, int row, JFrame frame) {
		this.parent = parent;
		this.entry = entry;
		this.row = row;
		this.frame = frame;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		e.getSource();
		final String name = (String) parent.dialog.optionCombo.getSelectedItem();
		Item item = parent.dialog.itemsByName.get(name);
		entry.item = item;
		parent.dialog.tableModel.setValueAt(entry.item.getLabel(), row, 2);
		frame.setVisible(false);
	}

	private final Booking entry;

	private final JFrame frame;
	private final int row;
	final TableMouseListener parent;
}
