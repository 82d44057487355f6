/*
 * Handles mouse presses on a CameraEditorPanel's shot table. After filtering by button and
 * view-only mode, it acts on the selected cell according to its column. Column 0 asks for
 * confirmation, then deletes the row and its item. Columns 2 and 3 send a MouseTarget for the
 * matching item or column view.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;

import geometry.Point3;

class ResultsPopupListener implements MouseListener {

	@Override
	public void mouseReleased(MouseEvent e) { }
	@Override
	public void mousePressed(MouseEvent e) {
		boolean readOnly = CameraEditorPanel.isViewOnly();
		Point3 ev = new Point3(e.getX(), e.getY());
		// The left button goes on only when editing is allowed, and the right button always goes
		// on. For example, a left press in view-only mode, or a middle press, returns here.
		switch(e.getButton()) {
		case MouseEvent.BUTTON1:
			if (readOnly) return;
			break;
		case MouseEvent.BUTTON3:
			break;
		default:
			return;
		}
		// The action uses the table's current selection, not the cell under the pointer.
		int row = owner.shotTable.getSelectedRow();
		int col = owner.shotTable.getSelectedColumn();
		if (col == 0){
			// The item is looked up by the row's name before the row is removed, because the name
			// is read from that row.
			final String name = (String)owner.tableModel.getValueAt(row, col);
			Item item = owner.shot.findItem(name);
			// default icon, custom title
			int n = JOptionPane.showConfirmDialog(
					owner,
					DIALOG_TEXT[1],
					DIALOG_TEXT[0],
					JOptionPane.YES_NO_OPTION);

			// Any answer other than Yes, including closing the dialog, leaves the table and the
			// shot unchanged.
			if (n != JOptionPane.YES_OPTION) {
				return;
			}
			// The table row and the shot's item are both removed, so the view and the data stay in
			// step.
			owner.tableModel.removeRow(row);
			owner.shot.getItems().remove(item);
			if (readOnly) return;
		}
		if (col == 2) {
			final String name = 
				(String)owner.shotTable.getValueAt(row, col);
			// the item that stands for the component of that name
			Item c = CameraEditorPanel.getController(owner).getItems().stream()
					.filter(i -> i.getComponent() != null && name != null && name.equals(i.getName()))
					.findFirst().orElse(null);
			// Only the first item with a component and the same name is used. If none matches,
			// nothing is sent.
			if (c != null) new MouseTarget(e.getComponent(),c,(int)ev.x,(int)ev.y).dispatch();
			if (readOnly) return;
		}
		if (col == 3) {
			final String name = 
				(String)owner.shotTable.getValueAt(row, col);
			ColumnView c = CameraEditorPanel.getController(owner).findColumnView(name);
			new MouseTarget(e.getComponent(),c,(int)ev.x,(int)ev.y).dispatch();
		}
	}
	@Override
	public void mouseExited(MouseEvent e) { }
	@Override
	public void mouseEntered(MouseEvent e) { }
	@Override
	public void mouseClicked(MouseEvent e) { }

	final CameraEditorPanel owner;
	ResultsPopupListener(CameraEditorPanel owner) {
		this.owner = owner;
	}

	/**
	 * Entry 0 is the title and entry 1 the message of the delete confirmation dialog.
	 */
	private static final String[] DIALOG_TEXT;
	static {
		String[] texts = new String[2];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 27;
		int index = -1;
		// Length-prefixed chunks, each decoded on its own
		while (true) {
			index++;
			char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
			// Each character of a chunk is XORed with a value picked by its position mod 7. After
			// a chunk, the next character holds the length of the following chunk.
			for (int i = 0; i < chars.length; i++) {
				switch (i % 7) {
				case 0 : chars[i] ^= 16 ^ 20; break;
				case 1 : chars[i] ^= 16 ^ 71; break;
				case 2 : chars[i] ^= 16 ^ 84; break;
				case 3 : chars[i] ^= 16 ^ 69; break;
				case 4 : chars[i] ^= 16 ^ 37; break;
				case 5 : chars[i] ^= 16 ^ 32; break;
				default: chars[i] ^= 16 ^ 116; break;
				}
			}
			texts[count++] = new String(chars).intern();
			if ((index += chunkLength) < length) {
				chunkLength = encoded.charAt(index);
				continue;
			}
			break;
		}
		DIALOG_TEXT = texts;
	}
}
