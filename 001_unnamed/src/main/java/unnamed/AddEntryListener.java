/*
 * Builds a new booking from the current state of the editor panel's fields when the add action
 * fires, appends it to the customer's booking list and adds a matching row to the panel's table
 * model. The primary and secondary combo selections are looked up as landmarks and turned into
 * translation-only transforms, and the six renderers are bound to a fresh coefficient set. An
 * optional alternate branch adds start and end points, a scale and an enabled flag. Row cells are
 * formatted with the static string table that is built once when the class loads.
 */
package unnamed;

import geometry.Normal;
import geometry.SwingPoint;
import geometry.Transform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

/**
 * Listener adding an entry.
 */
class AddEntryListener implements ActionListener {

	/** Dialog of listener. */
	final DataEditorPanel dialog;

	/**
	 * @param parent dialog of listener.
	 */
	AddEntryListener(final DataEditorPanel parent) {
		dialog = parent;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		Diagnostics[] keys = ReservationFrame.getKeys();
		final String visitor = dialog.valueField.getText();
		final String name = (String) dialog.nameCombo.getSelectedItem();
		final boolean autoselect = dialog.autoCheck.isSelected();
		final Date start = dialog.startPicker.getDate();
		Date end = dialog.endPicker.getDate();
		// Duration in milliseconds, used only for the table's duration cell; for a start of 10:00
		// and an end of 11:30 on the same day it is 5,400,000.
		final long duration = end.getTime() - start.getTime();
		final boolean present = dialog.optionCheck.isSelected();
		// A missing combo yields an empty key. An unknown key leaves the landmark null, so the
		// location stays a default-constructed point and the transform holds that point as its
		// translation.
		String selectedItem =
				(dialog.primaryCombo != null) ? (String) dialog.primaryCombo
						.getSelectedItem() : "";
		Landmark landmark = dialog.primaryEntries.get(selectedItem);
		SwingPoint location = new SwingPoint();
		if (landmark != null) {
			location = new SwingPoint(landmark.getLocation());
		}
		// Identity is set first so the translation is the only non-default part of the transform;
		// the same pattern builds the secondary transform below.
		Transform locationTransform = new Transform();
		locationTransform.setIdentity();
		locationTransform.setTranslation(new Normal(location.x, location.y, location.z));
		selectedItem =
				(dialog.secondaryCombo != null) ? (String) dialog.secondaryCombo
						.getSelectedItem() : "";
		landmark = dialog.secondaryEntries.get(selectedItem);
		location = new SwingPoint();
		if (landmark != null) {
			location = new SwingPoint(landmark.getLocation());
		}
		Transform transform = new Transform();
		transform.setIdentity();
		transform.setTranslation(new Normal(location.x, location.y, location.z));
		// Each renderer is bound to its own coefficient field before the booking takes the set.
		final Coefficients coefficients = new Coefficients();
		Dialogs.bindRenderer(dialog.rendererA, coefficients.a);
		Dialogs.bindRenderer(dialog.rendererB, coefficients.b);
		Dialogs.bindRenderer(dialog.rendererC, coefficients.c);
		Dialogs.bindRenderer(dialog.rendererD, coefficients.d);
		Dialogs.bindRenderer(dialog.rendererE, coefficients.e);
		Dialogs.bindRenderer(dialog.rendererF, coefficients.f);
		Item item = dialog.itemsByName.get(name);
		// The id is one more than the current booking count, so with three bookings the new id is
		// "4". The customer calendar's current time in milliseconds is passed along with the start
		// and end times.
		final Booking entry =
				new Booking("" + (dialog.customer.getBookings().size() + 1), visitor, item,
						present, transform, locationTransform, dialog.customer.getCalendar()
								.getTimeInMillis(), autoselect, start.getTime(), end.getTime());
		entry.setCoefficients(coefficients);
		if ((dialog.altRadio != null) && dialog.altRadio.isSelected()) {
			entry.setAlternate(true);
			selectedItem = (String) dialog.typeCombo2.getSelectedItem();
			landmark = dialog.primaryEntries.get(selectedItem);
			SwingPoint point = new SwingPoint();
			if (landmark != null) {
				point = new SwingPoint(landmark.getLocation());
			}
			entry.setStartPoint(point);
			selectedItem = (String) dialog.typeCombo2.getSelectedItem();
			landmark = dialog.primaryEntries.get(selectedItem);
			point = new SwingPoint();
			if (landmark != null) {
				point = new SwingPoint(landmark.getLocation());
			}
			entry.setEndPoint(point);
			// Float.parseFloat throws NumberFormatException on text that is not a number, which
			// ends the handler before the booking is stored or the row is added.
			entry.setScale(Float.parseFloat(dialog.searchField.getText()));
			entry.setEnabled(dialog.enabledCheck.isSelected());
			// Without keys the alternate flag is cleared again, while the points, scale and
			// enabled state stay set on the entry.
			if (keys == null) {
				entry.setAlternate(false);
			}
		} else {
			entry.setAlternate(false);
		}
		// The booking is stored just before its row is added, so the list and the table grow
		// together.
		dialog.customer.getBookings().add(entry);
		// Nine cells. TableMouseListener treats column 0 as the booking id and later rewrites the
		// duration, start and end cells at columns 6, 7 and 8.
		final Object[] rowData =
				new Object[] { entry.getId(), visitor, name, AddEntryListener.strings[2],
						AddEntryListener.strings[3], AddEntryListener.strings[3],
						Dialogs.formatDelta(duration),
						DateUtils.formatDateWith(start, AddEntryListener.strings[1]),
						DateUtils.formatDateWith(end, AddEntryListener.strings[0]) };
		dialog.tableModel.addRow(rowData);
	}

	private static final String[] strings;
	static {
		// Strings are stored in XOR-encoded chunks, each chunk length prefixed
		final String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Each pass XORs every character of a chunk with key ^ mask, where the mask cycles through
		// seven values by index modulo 7. After a chunk, the char at the next position gives the
		// length of the following chunk. Once the first source is used up, the loop restarts on a
		// second source with its own first length and key, and it stops when that one is done.
		int chunkLength = 19;
		int position = -1;
		int key = 17;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 15;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 21;
					break;
				case 5:
					mask = 74;
					break;
				default:
					mask = 77;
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
			chunkLength = 12;
			position = -1;
			key = 95;
			lastPart = true;
		}
		strings = decoded;
	}
}
