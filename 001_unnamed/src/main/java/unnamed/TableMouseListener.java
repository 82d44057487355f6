/*
 * Reacts to mouse presses on the editor panel's booking table by acting on the booking in the
 * selected row, with the selected column choosing the action. The actions are: delete the booking
 * after confirmation, choose its item in a small frame, show its coefficients, open a property
 * dialog, or change its start or end time. The value in the row's column 0 is the booking id used
 * to look the booking up through the customer. The item frame hands its buttons to
 * ApplySelectionListener and CloseFrameListener, which write back to the table or hide the frame.
 * Titles, messages and layout constraints come from a static string table built when the class
 * loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.Point3;

import net.miginfocom.swing.MigLayout;

/**
 * Listener opening an editor when a cell in the table is clicked.
 */
class TableMouseListener implements MouseListener {
	
	/**
	 * Creates listener.
	 * @param dialog dialog
	 */
	TableMouseListener(DataEditorPanel dialog) {
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(final MouseEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(final MouseEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(final MouseEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(final MouseEvent event) {
		// The right button always goes on. The left button goes on only when no keys are returned.
		// Any other button, or the left button when keys exist, ends the handler.
		Diagnostics[] keys = ReservationFrame.getKeys();
		final Point3 where = new Point3(event.getX(), event.getY());
		switch (event.getButton()) {
		case MouseEvent.BUTTON1:
			if (keys == null) {
				break;
			}
			return;
		case MouseEvent.BUTTON3:
			break;
		default:
			return;
		}
		// Uses the table's current selection rather than the click point, so the row and column
		// are the ones selected at press time.
		final int selectedRow = dialog.table.getSelectedRow();
		final int selectedColumn = dialog.table.getSelectedColumn();
		String value = (String) dialog.tableModel.getValueAt(selectedRow, 0);
		// The id in column 0 links the table row to the stored booking.
		Booking entry = dialog.customer.findBooking(value);
		if (selectedColumn == 0) {
			/*
			 * Remove booking from table and list.
			 */
			if (entry == null) {
				return;
			}
			final String[] strings = TableMouseListener.strings;
			String message = strings[7];
			// Any answer other than Yes, including closing the dialog, leaves both the row and the
			// booking untouched.
			if (JOptionPane.showConfirmDialog(dialog, message, strings[9], JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
			// The row and the booking are removed together so the table and the list stay in step.
			dialog.tableModel.removeRow(selectedRow);
			dialog.customer.getBookings().remove(entry);
			// Each branch returns when keys exist. Without keys control falls through, but since
			// the column does not change, no later branch matches.
			if (keys != null) {
				return;
			}
		}
		if (selectedColumn == 2) {
			/*
			 * Edit item of booking.
			 */
			dialog.optionCombo.addActionListener(new EmptyActionListener(this));
			if (entry.item != null) {
				dialog.optionCombo.setSelectedItem(entry.item.getLabel());
			}
			final String[] strings = TableMouseListener.strings;
			final JFrame frame = new JFrame(strings[6]);
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.getContentPane().setLayout(new MigLayout("", strings[8], strings[3]));
			frame.getContentPane().add(dialog.optionCombo, strings[5]);
			frame.setVisible(true);
			JButton button = new JButton(strings[1]);
			// The listener gets the row so it can write the new item label into column 2 of that
			// row.
			button.addActionListener(new ApplySelectionListener(this, entry, selectedRow, frame));
			frame.getContentPane().add(button, strings[2]);
			button = new JButton(strings[11]);
			button.addActionListener(new CloseFrameListener(this, frame));
			frame.getContentPane().add(button, strings[4]);
			// pack runs after all components are added, so the frame is sized for both buttons
			// even though it was made visible earlier.
			frame.pack();
			if (keys != null) {
				return;
			}
		}
		if (selectedColumn == 3) {
			/*
			 * Show coefficients of booking.
			 */
			final Coefficients set = entry.getCoefficients();
			// Passes the six coefficient values a to f to the panel in that order.
			dialog.addSection(set.a.value, set.b.value, set.c.value, set.d.value, set.e.value, set.f.value);
			if (keys != null) {
				return;
			}
		}
		if (selectedColumn == 4) {
			/*
			 * Edit booking in a property dialog.
			 */
			final String[] strings = TableMouseListener.strings;
			// The new dialog gets a titled etched border on its date section and loses its table
			// section before its UI is built and shown.
			final ReservationFrame bookingDialog =
					new PropertyDialog(this, strings[0], dialog.context, dialog.customer);
			final TitledBorder border =
					new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
							strings[10], TitledBorder.CENTER, TitledBorder.TOP, null, null);
			bookingDialog.dateSection.setBorder(border);
			bookingDialog.formPanel.remove(bookingDialog.tableSection);
			bookingDialog.buildUi();
			bookingDialog.setVisible(true);
			if (keys != null) {
				return;
			}
		}
		if (selectedColumn == 7) {
			/**
			 * Edit start time.
			 */
			dialog.startPicker.getDate().setTime(entry.getStart());
			dialog.startPicker.setVisible(true);
			entry.setStart(dialog.startPicker.getDate().getTime());
			dialog.tableModel.setValueAt(Dialogs.formatDelta(entry.getDuration()), selectedRow, 6);
			dialog.tableModel.setValueAt(DateUtils.formatDateWith(new Date(entry.getStart()),
					TableMouseListener.strings[12]), selectedRow, 7);
			dialog.tableModel.setValueAt(DateUtils.formatDateWith(new Date(entry.getEnd()),
					TableMouseListener.strings[13]), selectedRow, 8);
			if (keys != null) {
				return;
			}
		}
		if (selectedColumn == 8) {
			/**
			 * Edit end time.
			 */
			dialog.endPicker.getDate().setTime(entry.getEnd());
			dialog.endPicker.setVisible(true);
			entry.setEnd(dialog.endPicker.getDate().getTime());
			dialog.tableModel.setValueAt(Dialogs.formatDelta(entry.getDuration()), selectedRow, 6);
			dialog.tableModel.setValueAt(DateUtils.formatDateWith(new Date(entry.getStart()),
					TableMouseListener.strings[13]), selectedRow, 7);
			dialog.tableModel.setValueAt(DateUtils.formatDateWith(new Date(entry.getEnd()),
					TableMouseListener.strings[13]), selectedRow, 8);
		}
	}

	/**
	 * Dialog
	 */
	final DataEditorPanel dialog;

	/*
	 * (non-Javadoc)
	 * @see
	 * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(final MouseEvent event) {
	}

	private static final String[] strings;
	static {
		// Strings are stored in XOR-encoded chunks, each chunk length prefixed
		final String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Fills up to fourteen entries in two passes. Each character is XORed with key ^ mask,
		// where the mask cycles by index modulo 7. The char after each chunk gives the next
		// chunk's length, and the second pass starts with its own length and key.
		int chunkLength = 26;
		int position = -1;
		int key = 127;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 33;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 28;
					break;
				case 3:
					mask = 57;
					break;
				case 4:
					mask = 2;
					break;
				case 5:
					mask = 11;
					break;
				default:
					mask = 69;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 19;
			position = -1;
			key = 22;
			lastPart = true;
		}
		strings = decoded;
	}
}
