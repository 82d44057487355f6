/*
 * Keeps a search filter in step with typing. A key press while the placeholder text is shown
 * clears it, and the host is told of every key press. Each key release other than Escape reports
 * the changed text.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchFieldKeyAdapter extends KeyAdapter {
	final OptionFilterPanel searchField;

	SearchFieldKeyAdapter(OptionFilterPanel searchField) {
		this.searchField = searchField;
	}

	@Override
	public void keyReleased(KeyEvent keyEvent) {
		if(keyEvent.getKeyCode()==KeyEvent.VK_ESCAPE) {
			return;
		}

		//trim pasted text (Ctrl+V)
		if(keyEvent.isControlDown() &&keyEvent.getKeyCode()==KeyEvent.VK_V) {
			// This runs on release, after the paste has landed, so the whole field text is
			// trimmed, e.g. "  abc " becomes "abc".
			searchField.textField.setText(searchField.textField.getText().trim());
		}

		searchField.onTextChanged();
	}

	@Override
	public void keyTyped(KeyEvent keyEvent) {
	}

	@Override
	public void keyPressed(KeyEvent keyEvent) {
		//clear the initial text
		if(searchField.textField.getText().equals(searchField.originalText)) {
			searchField.textField.setText(""); //$NON-NLS-1$
		}

		//notify the host of the key press
		if(searchField.host != null) {
			searchField.host.onKeyPressed();
		}
	}
}
