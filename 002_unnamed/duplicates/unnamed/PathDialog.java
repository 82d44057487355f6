/*
 * Base for dialogs that pick a file path, persisting the chosen path under getPreferenceKey()
 * through FileChooserField.
 */
package unnamed;

import annotations.NonNull;

import java.nio.file.Path;

public abstract class PathDialog extends ButtonDialog {
	@NonNull
	protected Cleanup file = FileChooserField.loadValue(getPreferenceKey());
	protected String label;

	protected PathDialog() {
		super();
	}

	protected abstract String getPreferenceKey();

	public Path getPath() {
		return file.getPath();
	}

	public boolean setPath(Path path) {
		var cleanup = new Cleanup(path);
		file = cleanup;
		refresh();
		// Saved after refresh(); the method always returns true.
		FileChooserField.saveValue(getPreferenceKey(), cleanup.getPath());
		return true;
	}

	public String getLabel() {
		return label;
	}

	public boolean setLabel(String label) {
		this.label = label;
		return true;
	}

	@Override
	protected ButtonType getButtonType() {
		return ButtonType.VALIDATE_CANCEL;
	}

	@Override
	protected void refreshLayout() {
		// refresh() runs first so isButtonEnabled() sees the refreshed state when buttons are
		// recreated.
		refresh();
		super.refreshLayout();
	}

	@Override
	protected abstract boolean isCloseAllowed();

	@Override
	protected boolean isButtonEnabled() {
		// Enables the save and next buttons only for an existing file accepted by areaFormat.
		return isFileReady() && FileFormats.areaFormat.accepts(file.getPath());
	}

	protected abstract void refresh();

	protected boolean isFileReady() {
		return !Checks.isNull(file) && file.getFile().exists();
	}
}
