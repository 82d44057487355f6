package unnamed;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;

/**
 * Selects files.
 *
 */
public abstract class FileChooser {
	public final static boolean DEFAULT_SAVE_MODE = false;

	public final static boolean DEFAULT_OPEN_MODE = !DEFAULT_SAVE_MODE;

	/**
	 * Selects the file. This is a blocking call.
	 */
	public abstract void show();

	public abstract File getSelectedFile();

	/**
	 * Retrieves the path to the selected file.
	 * If no file was selected, this method returns null.
	 */
	public String getPath() {
		return toCanonicalPath(getSelectedFile());
	}

	private static String toCanonicalPath(final File f) {
		if (f != null) {
			try {
				return f.getCanonicalPath();
			}
			catch (IOException ex) {
			}
		}

		return null;
	}

	/**
	 * Creates a file chooser for the specified parent dialog.
	 * 
	 * @param parent
	 *            parent dialog (must not be null)
	 * @param saveMode
	 *            true for save file dialog, false for open file dialog
	 * @param initialPath
	 *            optional initial path for the file dialog
	 * @param title
	 *            dialog title (must not be null)
	 * @param name
	 *            name of the file format (optional, may be null)
	 * @param extensions
	 *            file extensions (optional, may be null)
	 * 
	 * @return the file chooser
	 */
	public static FileChooser createFileDialog(final JDialog parent, final boolean saveMode,
			final String initialPath, final String title, final String name,
			final String[] extensions) {
		final Counter2[] c = Debug.getCounters();

		if (!CollectionUtil.useSwingChooser()) {
			/* use the native java.awt file dialog */
			final int dialogType = (saveMode) ? FileDialog.SAVE : FileDialog.LOAD;
			final FileDialog fileDialog = new FileDialog(parent, title, dialogType);
			fileDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			fileDialog.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
			fileDialog.setAutoRequestFocus(true);
			fileDialog.setFocusable(true);
			fileDialog.setDirectory(initialPath);
			if ((extensions != null) && (extensions.length > 0)) {
				fileDialog.setFilenameFilter(new ExtensionFilter2(extensions));
			}
			return new AwtFileChooser(fileDialog);
		}

		/* use the Swing file chooser */
		FileChooserDialog2 fileChooserDialog = null;
		if (initialPath != null) {
			fileChooserDialog = new FileChooserDialog2(new File(initialPath));
		}
		if ((fileChooserDialog == null) || (c == null)) {
			fileChooserDialog = new FileChooserDialog2();
		}

		final int dialogType = (saveMode) ? FileChooserDialog2.SAVE_DIALOG
				: FileChooserDialog2.OPEN_DIALOG;
		fileChooserDialog.setDialogType(dialogType);
		fileChooserDialog.setDialogTitle(title);

		if ((extensions != null) && (extensions.length > 0)) {
			fileChooserDialog.setFileFilter(new ExtensionSetFileFilter(name, extensions));
		}

		return new SwingFileChooser(fileChooserDialog, parent);
	}

	/**
	 * Creates a directory chooser for the specified parent dialog.
	 * 
	 * @param parent
	 *            parent dialog (must not be null)
	 * @param initialPath
	 *            optional initial path for the file dialog
	 * @param title
	 *            dialog title (must not be null)
	 * @return the file chooser
	 */
	public static FileChooser createDirectoryDialog(final JDialog parent, final String initialPath,
			final String title) {
		final Counter2[] c = Debug.getCounters();

		if (!CollectionUtil.useSwingChooser()) {
			/* use the native java.awt file dialog */
			final FileDialog fileDialog = new FileDialog(parent, title, FileDialog.LOAD);
			fileDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			fileDialog.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
			fileDialog.setAutoRequestFocus(true);
			fileDialog.setFocusable(true);
			fileDialog.setDirectory(initialPath);
			fileDialog.setFilenameFilter(new RejectAllFilter());
			return new AwtDirectoryChooser(fileDialog);
		}

		/* use the Swing file chooser */
		FileChooserDialog2 fileChooserDialog = null;
		if (initialPath != null) {
			fileChooserDialog = new FileChooserDialog2(new File(initialPath));
		}
		if ((fileChooserDialog == null) || (c == null)) {
			fileChooserDialog = new FileChooserDialog2();
		}

		fileChooserDialog.setDialogTitle(title);
		fileChooserDialog.setFileSelectionMode(FileChooserDialog2.DIRECTORIES_ONLY);
		fileChooserDialog.setAcceptAllFileFilterUsed(false);
		return new SwingDirectoryChooser(fileChooserDialog, parent);
	}
}
