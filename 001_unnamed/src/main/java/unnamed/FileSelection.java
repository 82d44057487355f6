/*
 * Pairs a list of files with an optional JavaFX extension filter, and offers null-aware access to
 * the first file.
 */
package unnamed;

import annotations.Nullable2;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

public class FileSelection {
	private final List<File> files;
	@Nullable2
	private final ExtensionFilter filter;
	
	public FileSelection(List<File> files, ExtensionFilter filter) {
		this.files		= files;
		this.filter		= filter;
	}

	public List<File> getFiles() { return files; }
	@Nullable2
	public File getFirstFile() {
		return hasFile() ? files.get(0) : null;
	}
	
	public ExtensionFilter getFilter() { return filter; }
	
	/**
	 * Checks only the first element, so a list that starts with a null entry reports no file even
	 * if later entries exist.
	 */
	public boolean hasFile() {
		return !CollectionUtil.isEmpty(getFiles()) &&
				getFiles().get(0) != null;
	}
	
	
}
