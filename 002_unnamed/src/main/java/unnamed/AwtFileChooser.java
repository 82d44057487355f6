package unnamed;

import java.awt.FileDialog;
import java.io.File;

/**
 * Select files via the AWT FileDialog.
 *
 */
class AwtFileChooser extends FileChooser {
	/**
	 * Creates a new file chooser.
	 * 
	 * @param dialog
	 *            file dialog (must not be null)
	 */
	AwtFileChooser(final FileDialog dialog) {
		this.dialog = dialog;
	}

	File selectedFile = null;

	/** The file dialog. */
	private final FileDialog dialog;

	@Override
	public void show() {
		selectedFile = null;

		/* nota bene: this is a blocking call. */
		dialog.setVisible(true);
		dialog.toFront();

		/* check selected file, if any */
		final String name = dialog.getFile();
		final String directory = dialog.getDirectory();
		if ((name != null) && (directory != null)) {
			selectedFile = new File(directory, name);
		}
	}

	@Override
	public File getSelectedFile() {
		return selectedFile;
	}
}
