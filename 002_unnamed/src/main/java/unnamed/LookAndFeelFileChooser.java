/*
 * A JFileChooser whose UI is built under the system look and feel while the application keeps its
 * current one, and whose dialog gets a window icon. updateUI installs the system look and feel
 * just for super.updateUI, copies a background colour from that look and feel's defaults, and then
 * restores the previous one. createDialog and setDialogIcon share the dialog and icon fields, so
 * an icon set after the dialog exists is applied to it at once.
 */
package unnamed;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class LookAndFeelFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;
	private JDialog dialog;
	private Image dialogIcon;

	@Override
	protected JDialog createDialog(Component parent) throws HeadlessException {
		JDialog dialog = super.createDialog(parent);

		Image dialogIcon = this.dialogIcon != null ? this.dialogIcon : Toolkit.getDefaultToolkit().getImage(ResourceLocator.getLogoUrl());

		dialog.setIconImage(dialogIcon);

		this.dialog = dialog;

		return dialog;
	}

	public void setDialogIcon(String filePath) {
		Image dialogIcon = Toolkit.getDefaultToolkit().getImage(ResourceLocator.resolveResource(filePath));

		this.dialogIcon = dialogIcon;
		if (dialog != null) {
			dialog.setIconImage(dialogIcon);
		}
	}

	@Override
	public void updateUI() {
		LookAndFeel current = UIManager.getLookAndFeel();

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable tr) {
			// If switching fails, current becomes null, so the background and restore steps are
			// skipped and the UI is built with whichever look and feel is active.
			current = null;
		}

		super.updateUI();

		if (current != null) {
			// Read while the system look and feel is still installed, so the colour comes from its
			// defaults.
			setBackground(UIManager.getColor(backgroundColorKey));
			setOpaque(true);
			try {
				UIManager.setLookAndFeel(current);
			} catch (UnsupportedLookAndFeelException ignored) {
				Log.logger.debug(Log.describe(ignored));
			}
		}
	}

	static ResourceLocator resources;

	private static final String backgroundColorKey;

	static {
		String construct = "";

		char[] charArray = construct.toCharArray();

		// The key is built by XORing each char with 94 and with a value that cycles by position
		// modulo 7.
		for (int i = 0, size = charArray.length; i < size; i++)
			charArray[i] = (char) ((94 ^ ((i % 7 == 0) ? 92
					: (i % 7 == 1) ? 17
							: (i % 7 == 2) ? 51
									: (i % 7 == 3) ? 115
											: (i % 7 == 4) ? 95
													: (i % 7 == 5) ? 85
															: 105))
					^ charArray[i]);

		backgroundColorKey = new String(charArray).intern();

		resources = new ResourceLocator();
	}

}
