/*
 * Keeps a dialog's path field in normalized form. Each document change parses the text with
 * Paths.get. If the path's string form differs from the text, a PathUpdateTask writes the
 * normalized form back.
 */
package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PathFieldListener implements DocumentListener {

	final ScanImportDialog owner;

	PathFieldListener(ScanImportDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		syncPathField();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		syncPathField();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		syncPathField();
	}

	public void syncPathField() {
		Path valueChanged = Paths.get(owner.pathField.getText());

		// rewrite the field with the normalized form of the path, if it differs
		if (!valueChanged.toString().equals(owner.pathField.getText())) {
			// Deferred because a Swing document cannot be changed inside its own listener. Once
			// the text is rewritten it matches, so the following event schedules nothing.
			SwingUtilities.invokeLater(new PathUpdateTask(this, valueChanged));
		}
	}

	static ScanImportDialog getOwner(PathFieldListener listener) {
		return listener.owner;
	}

}
