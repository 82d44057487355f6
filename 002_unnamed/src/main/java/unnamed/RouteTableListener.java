/*
 * Handles mouse presses on the SessionPanel route table. It takes the route named in column 0 of
 * the selected row and acts according to the selected column: delete after confirmation, choose an
 * item in a separate frame, show statistics, open a booking frame, or edit the start or end time
 * through the panel's pickers. After editing a time, it refreshes the duration and time cells.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.Point3;
import net.miginfocom.swing.MigLayout;

class RouteTableListener implements MouseListener {

	/**
	 * The panel whose table, model, room, combo box and pickers this listener reads and changes.
	 * The listener passes itself on to SaveAction2 and CancelAction.
	 */
	final SessionPanel view;

	/**
	 * Filled once at class load. Each index used below selects a dialog text, a frame title, a
	 * MigLayout constraint or a date pattern.
	 */
	private static final String[] strings;
	static {
		// Decodes the string table
		final String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0013';
		int pos = -1;
		int seed = 49;
		boolean lastPart = false;

		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 3;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 43;
					break;
				case 3:
					key = 98;
					break;
				case 4:
					key = 34;
					break;
				case 5:
					key = 70;
					break;
				default:
					key = 23;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}

			data = "";
			dataLength = "".length();
			partLength = '\u001f';
			pos = -1;
			seed = 109;
			lastPart = true;
		}

		strings = decoded;
	}

	RouteTableListener(SessionPanel view) {
		this.view = view;
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
	}

	@Override
	public void mousePressed(MouseEvent evt) {

		final var flag = RuntimeFlags.getFlag(); new Point3(evt.getX(), evt.getY());

		// The left button proceeds only when the runtime flag is null. The right button always
		// proceeds, and any other button returns before the table is touched.
		switch(evt.getButton()) {
		case MouseEvent.BUTTON1: if (flag != null) {
			return;
		}
			break;
		case MouseEvent.BUTTON3: break;
		default: return;
		}

		// The cell acted on comes from the table's selection, not from the press position.
		int row = view.table.getSelectedRow();
		int col = view.table.getSelectedColumn();

		// Only the delete branch checks targetRecord for null; the other column branches expect a
		// route to have been found.
		String routeName = (String) view.tableModel.getValueAt(row, 0);

		RoomRoute targetRecord = view.room.findRoute(routeName);

		// Handle DELETE (col 0)
		if (col == 0) {
			// Safety checks
			if (targetRecord == null) {
				return;
			}

			String msg = strings[2];

			// Any answer other than YES, including closing the dialog, leaves the table and the
			// room's route list unchanged.
			int choice = JOptionPane.showConfirmDialog(view, msg, strings[9], JOptionPane.YES_NO_OPTION);
			if (choice != JOptionPane.YES_OPTION) {
				return;
			}

			// Remove Row from Table
			view.tableModel.removeRow(row);

			// Remove Record from Master List
			view.room.getRoutes().remove(targetRecord);
		}

		// HANDLE ROUTE ITEM EDIT (col 2)
		if (col == 2) {
			view.itemCombo.addActionListener(e -> { });

			// Set current item if editing existing
			if (targetRecord.getTarget() != null) {
				// Preselects the combo with the current target's label, so the frame opens showing
				// the existing choice.
				view.itemCombo.setSelectedItem(targetRecord.getTarget().getLabel());
			}

			JFrame selectionFrame = new JFrame(strings[11]);
			selectionFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			selectionFrame.getContentPane().setLayout(new MigLayout("", strings[7], strings[1]));

			selectionFrame.getContentPane().add(view.itemCombo, strings[3]);

			// The frame is shown before its buttons are added; pack at the end resizes it to fit
			// the combo and both buttons.
			selectionFrame.setVisible(true);

			// Save Button
			JButton saveBtn = new JButton(strings[13]);

			// SaveAction2 gets the record, its row and the frame, so it can apply the chosen item
			// and close the frame.
			saveBtn.addActionListener(new SaveAction2(this, targetRecord, row, selectionFrame));

			selectionFrame.getContentPane().add(saveBtn, strings[5]);
			// Cancel Button
			JButton cancelBtn = new JButton(strings[6]);

			cancelBtn.addActionListener(new CancelAction(this, selectionFrame));

			selectionFrame.getContentPane().add(cancelBtn, strings[12]);

			selectionFrame.pack();
		}

		// STATS (col 3)
		if (col == 3) {
			RouteStats stats = targetRecord.getStats();

			// The six statistic values are passed in field order, first to sixth.
			view.addPanel(stats.first.value, stats.second.value, stats.third.value, stats.fourth.value,
					stats.fifth.value, stats.sixth.value);
		}

		// EDIT Dialog (col 4)
		if (col == 4) {
			// Opens on the panel's context and room. The table panel is removed from the form
			// before build.
			BookingFrame details = new BookingFrame(strings[8], view.context, view.room);

			// Configure Details Panel
			details.detailsPanel
					.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[4],
							TitledBorder.CENTER, TitledBorder.TOP, null, null));

			// Cleanup Form
			details.formPanel.remove(details.tablePanel);

			details.build();

			details.setVisible(true);
		}

		// TIME COLUMNS (col 7 & 8)

		// Update Start Column (col 7)
		if (col == 7) {
			// The picker starts at the record's current start. Its calendar is read as soon as
			// setVisible returns and stored as the new start.
			view.startPicker.getCalendar().setTime(new Date(targetRecord.getStartTime()));

			view.startPicker.setVisible(true);

			// Update Record from the picker
			targetRecord.setStartTime(view.startPicker.getCalendar().getTimeInMillis());

			// Update Duration (Col 6)
			String newDurStr = TimeFormat.formatDuration(targetRecord.getDuration());
			// Changing the start changes the duration, so columns 6, 7 and 8 are all rewritten
			// from the record.
			view.tableModel.setValueAt(newDurStr, row, 6);

			// Update Formatted Time (Col 7)
			String newStartStr = DateUtil.formatDateWith(new Date(targetRecord.getStartTime()), strings[10]);
			view.tableModel.setValueAt(newStartStr, row, 7);

			// Update End Time (Col 8)
			String newEndStr = DateUtil.formatDateWith(new Date(targetRecord.getEndTime()), strings[0]);
			view.tableModel.setValueAt(newEndStr, row, 8);
		}

		// Update End Column (col 8)
		if (col == 8) {
			// Mirrors the column 7 branch, but for the end time.
			view.endPicker.getCalendar().setTime(new Date(targetRecord.getEndTime()));
			view.endPicker.setVisible(true);

			// Update Record from the picker
			targetRecord.setEndTime(view.endPicker.getCalendar().getTimeInMillis());

			// Update Duration (Col 6)
			String newDurStr = TimeFormat.formatDuration(targetRecord.getDuration());
			view.tableModel.setValueAt(newDurStr, row, 6);

			// Update Formatted Time (Col 7)
			String newStartStr = DateUtil.formatDateWith(new Date(targetRecord.getStartTime()), strings[0]);

			view.tableModel.setValueAt(newStartStr, row, 7);

			// Update End Time (Col 8)
			String newEndStr = DateUtil.formatDateWith(new Date(targetRecord.getEndTime()), strings[0]);
			view.tableModel.setValueAt(newEndStr, row, 8);
		}
	}

	/**
	 * The remaining MouseListener callbacks do nothing; only a press triggers any action.
	 */
	@Override
	public void mouseClicked(MouseEvent arg0) {
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

}
