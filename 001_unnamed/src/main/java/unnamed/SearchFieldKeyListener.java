/*
 * Keeps a search field in step with the keyboard. A key press clears placeholder text and notifies
 * the panel's listener if one is set, and each release except Escape reports a text change.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchFieldKeyListener extends KeyAdapter {
	final SearchFilterPanel panel;

	SearchFieldKeyListener(SearchFilterPanel searchFilterPanel) {
		panel = searchFilterPanel;
	}

	public void keyPressed(KeyEvent keyEvent) {
		if (panel.searchField.getText().equals(panel.placeholder))
			panel.searchField.setText("");

		if (panel.listener != null)
			panel.listener.notifyKeyPressed();
	}

	public void keyReleased(KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
			return;

		// After Ctrl+V, spaces around the pasted text are trimmed before the change is reported.
		if (keyEvent.isControlDown() && keyEvent.getKeyCode() == KeyEvent.VK_V)
			panel.searchField.setText(panel.searchField.getText().trim());

		panel.onTextChanged();
	}

	public void keyTyped(KeyEvent keyEvent) {
	}
}
