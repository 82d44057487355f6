/*
 * Shows or hides the editor panel's bottom panel inside its date section as a check box is
 * toggled, then lays the panel out again and repaints it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Listener for hiding/showing the bottom panel.
 */
class ToggleCheckBoxListener implements ActionListener {

	/**
	 * Listener
	 * @param parent dialog
	 */
	ToggleCheckBoxListener(DataEditorPanel parent) {
		this.dialog = parent;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		Diagnostics[] keys = ReservationFrame.getKeys();
		final JCheckBox source = (JCheckBox) e.getSource();
		// Unchecking removes the panel, but without keys it is added straight back, so in that
		// case it stays visible.
		if (!source.isSelected()) {
			dialog.dateSection.remove(dialog.bottomPanel);
			if (keys == null) {
				dialog.dateSection.add(dialog.bottomPanel, ToggleCheckBoxListener.cardName);
			}
		} else {
			dialog.dateSection.add(dialog.bottomPanel, ToggleCheckBoxListener.cardName);
		}
		// validate redoes the layout after the child change, and repaint asks for a redraw within
		// 50 ms.
		dialog.validate();
		dialog.repaint(50L);
	}

	/**
	 * Parent
	 */
	final DataEditorPanel dialog;

	/**
	 * Layout constraint of the bottom panel.
	 */
	private static final String cardName;
	static {
		// XOR-encoded constant
		final char[] chars = "".toCharArray();
		// Each character is XORed with 83 ^ mask, where the mask cycles through seven values by
		// index modulo 7.
		int index = 0;
		do {
			final int mask;
			switch (index % 7) {
			case 0:
				mask = 97;
				break;
			case 1:
				mask = 73;
				break;
			case 2:
				mask = 55;
				break;
			case 3:
				mask = 117;
				break;
			case 4:
				mask = 119;
				break;
			case 5:
				mask = 125;
				break;
			default:
				mask = 110;
				break;
			}
			chars[index] = (char) (chars[index] ^ (83 ^ mask));
			index++;
		} while (index < chars.length);
		cardName = new String(chars).intern();
	}

}
