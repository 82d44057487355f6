/*
 * A JFileChooser whose dialog gets a window icon, and which sets a ConfigTable flag to false while
 * an open dialog is shown. createDialog uses the icon stored by setDialogIcon, or else the logo
 * image. It keeps the dialog it builds, so a later setDialogIcon call also updates the icon of a
 * dialog that already exists.
 */
package unnamed;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class GuardedFileChooser extends JFileChooser {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Null until createDialog first runs, so setDialogIcon before the first show only stores the
	 * image for later.
	 */
	private JDialog dialog;
	private Image dialogIcon;

	static ResourceLocator resources = new ResourceLocator();

	public GuardedFileChooser() {
		addComponentListener(new CursorResetListener(this));
	}

	@Override
	protected JDialog createDialog(Component parent) throws HeadlessException {
		JDialog dialog = super.createDialog(parent);

		Image dialogIcon = this.dialogIcon != null ? this.dialogIcon : Toolkit.getDefaultToolkit().getImage(ResourceLocator.getLogoUrl());

		dialog.setIconImage(dialogIcon);

		this.dialog = dialog;

		return dialog;
	}

	@Override
	public int showOpenDialog(Component component) {
		// The flag stays false for as long as the modal open dialog runs, and is set back to true
		// once super.showOpenDialog returns.
		ConfigTable.setDeprecatedFlag(false);
		int value = super.showOpenDialog(component);
		ConfigTable.setDeprecatedFlag(true);
		return value;
	}

	public void setDialogIcon(String filePath) {
		Image dialogIcon = Toolkit.getDefaultToolkit().getImage(ResourceLocator.resolveResource(filePath));

		this.dialogIcon = dialogIcon;
		if (dialog != null) {
			dialog.setIconImage(dialogIcon);
		}
	}

	
}
