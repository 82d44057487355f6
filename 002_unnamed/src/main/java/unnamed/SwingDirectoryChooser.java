package unnamed;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Select a directory via the Swing JFileChooser (non-native).
 *
 */
class SwingDirectoryChooser extends FileChooser {
	/**
	 * Creates a new directory chooser.
	 * 
	 * @param chooser
	 *            Swing file chooser (must not be null)
	 * @param parent
	 *            parent dialog (must not be null)
	 */
	SwingDirectoryChooser(final FileChooserDialog2 chooser, final JDialog parent) {
		this.chooser = chooser;
		this.parent = parent;
	}

	File selectedFile = null;

	/** The Swing file chooser. */
	private final FileChooserDialog2 chooser;

	/** The parent dialog. */
	private final JDialog parent;

	@Override
	public void show() {
		selectedFile = null;
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			selectedFile = chooser.getSelectedFile();
		}
	}

	@Override
	public File getSelectedFile() {
		return selectedFile;
	}
}
