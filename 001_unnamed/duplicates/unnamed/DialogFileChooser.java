/*
 * A JFileChooser whose dialogs carry the application logo as their window icon and which keeps the
 * last created dialog so its icon can be changed later. Opening a file dialog turns StringTable
 * off for the whole modal call and back on when it returns.
 */
package unnamed;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class DialogFileChooser extends JFileChooser
{
	private static final long	serialVersionUID	= 1L;

	// 带标题图标的对话框
	private JDialog				dialog;

	public DialogFileChooser()
	{
		addComponentListener(new CursorOnShowListener(this));
	}

	static ResourceLocator2	iconSource	= new ResourceLocator2();

	@Override
	protected JDialog createDialog(Component parent) throws HeadlessException
	{
		JDialog dialoger = super.createDialog(parent);
		dialoger.setIconImage(Toolkit.getDefaultToolkit().getImage(
				ResourceLocator2.getLogoUrl()));
		// Kept so setDialogIcon can change the icon later; it holds a value only after a show
		// method has created a dialog.
		this.dialog = dialoger;

		return dialoger;
	}

	// 打开对话框期间暂时禁用，关闭后恢复
	@Override
	public int showOpenDialog(Component parents)
	{
		StringTable.setEnabled(false);
		// showOpenDialog blocks until the modal dialog closes, so the re-enable below runs only
		// after the user has finished.
		final int retData = super.showOpenDialog(parents);
		StringTable.setEnabled(true);

		return retData;
	}

	/**
	 * Call only after a dialog has been created; before that the dialog field is still null.
	 */
	public void setDialogIcon(String fileName)
	{
		// 加载显示图标
		final Image newIcon = Toolkit.getDefaultToolkit().getImage(
				ResourceLocator2.getBasedResourceUrl(fileName));

		// 重新置基础图标
		dialog.setIconImage(newIcon);
	}
}
