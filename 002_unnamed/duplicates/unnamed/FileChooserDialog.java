/*
 * Base for modal file-selection dialogs. Subclasses supply the filters, the starting location and
 * the preselected file and filter. showChooser hands these to FileChooserFactory, keeps the chosen
 * files, and reports the first file and the chosen filter back through acceptFile and
 * acceptFilter.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.stage.FileChooser;

import javax.swing.JDialog;

public abstract class FileChooserDialog extends JDialog {
	private static final long serialVersionUID = -5460344758856904363L;

	@NonNull
	protected AppContext2 owner;
	@NonNull
	protected List<File> selectedFiles;

	@NonNull
	public List<File> getSelectedFiles() {
		return this.selectedFiles;
	}

	protected FileChooserDialog(Window parent, AppContext2 context) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		this.selectedFiles = new ArrayList<>();

		this.owner = Objects.requireNonNull(context);
	}

	@Nullable2
	public abstract List<FileChooser.ExtensionFilter> getExtensionFilters();

	@NonNull
	public abstract ChooserMode getInitialDirectory();

	@Nullable2
	public abstract File getInitialFile();

	protected abstract boolean acceptFile(@Nullable2 File file);

	@Nullable2
	public abstract FileChooser.ExtensionFilter getSelectedFilter();

	protected abstract boolean acceptFilter(@Nullable2 FileChooser.ExtensionFilter filter);

	protected LocalizedMessage getCustomizer() {
		return null;
	}

	protected boolean shouldSortFilters() {
		return true;
	}

	/**
	 * When nothing is chosen this returns false and leaves selectedFiles as it was, which starts
	 * as an empty list; the results of acceptFile and acceptFilter are ignored.
	 */
	public boolean showChooser() {
		List<FileChooser.ExtensionFilter> filters = getExtensionFilters();
		if (shouldSortFilters()) {
			FilterSorter.sort(filters);
		}
		FileSelection selection = FileChooserFactory
				.show(getInitialDirectory(), getInitialFile(), "", filters, getSelectedFilter(), getCustomizer());
		if (selection == null || !selection.hasFiles()) {
			return false;
		}
		this.selectedFiles = selection.getFiles();
		// Only the first chosen file is canonicalized and given to acceptFile; the others are kept
		// only in selectedFiles.
		File file = getSelectedFiles().get(0);
		acceptFile(FileUtils2.canonicalize(file));
		acceptFilter(selection.getFilter());
		return true;
	}

	/**
	 * With no preferred file the initial directory is used; if the file then does not exist, the
	 * initial file replaces it, whether it came from the caller or from the directory.
	 */
	public static File resolveFile(@Nullable2 File preferredFile, @NonNull AppEnvironment root, @NonNull AppConfig config) {
		File file = preferredFile;
		if (CollectionUtil.isNull(file)) {
			file = root.getInitialDirectory(config).toFile();
		}
		if (!file.exists()) {
			file = root.getInitialFile(config, false).toFile();
		}
		return file;
	}
}
