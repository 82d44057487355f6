/*
 * A JFileChooser that gives its dialog a window icon and builds its look under the system look and
 * feel. The icon is one set by the caller if there is one, and the logo otherwise. updateUI
 * installs the system look and feel and builds the UI delegate under it. It then takes a
 * background color from UIManager and puts the previous look and feel back.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class IconFileChooser extends JFileChooser
{
	private static final long	serialVersionUID	= 1L;

	// 带标题图标的对话框
	private JDialog				dialog;

	// 调用方设置的标题图标，未设置时用徽标
	private Image				dialogIcon;

	static ResourceLocator2		iconSource;

	/**
	 * 背景色在UIManager中的键
	 */
	private static final String backgroundKey;

	static
	{
		backgroundKey = decode("");
		iconSource = new ResourceLocator2();
	}

	@Override
	protected JDialog createDialog(Component parent) throws HeadlessException
	{
		JDialog dialoger = super.createDialog(parent);
		// The caller's icon takes priority over the logo, so setDialogIcon may be called before
		// any dialog exists.
		dialoger.setIconImage(dialogIcon != null ? dialogIcon : Toolkit.getDefaultToolkit().getImage(
				ResourceLocator2.getLogoUrl()));
		this.dialog = dialoger;
		return dialoger;
	}

	public void setDialogIcon(String fileName)
	{
		// 加载显示图标
		final Image newIcon = Toolkit.getDefaultToolkit().getImage(
				ResourceLocator2.getBasedResourceUrl(fileName));

		// 重新置基础图标
		dialogIcon = newIcon;
		// Before the first dialog is created only the stored icon changes; createDialog applies it
		// later.
		if (dialog != null)
		{
			dialog.setIconImage(newIcon);
		}
	}

	@Override
	public void updateUI() 
	{
		LookAndFeel blackFeel = UIManager.getLookAndFeel();

		// set up
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}

		catch (Throwable th)
		{
			// A failed switch clears the saved look and feel, so the background and restore steps
			// below are skipped.
			blackFeel = null;
		}

		super.updateUI();

		// reset back
		if (blackFeel != null)
		{
			// Read while the system look and feel is still installed, so the color comes from that
			// look and feel.
			final Color bk = UIManager.getColor(backgroundKey);

			setBackground(bk);
			setOpaque(true);

			try
			{
				UIManager.setLookAndFeel(blackFeel);
			}
			catch (final UnsupportedLookAndFeelException impossible)
			{
				Log.logger.debug(Log.stackTrace(impossible));
			}
		}
	}

	// 对字符串逐字符做异或解码
	private static String decode(String encoded)
	{
		final int[] keyTable = { 73, 108, 127, 97, 49, 113, 28 };
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			// Each char is XORed with 65 XOR keyTable[i % 7], so the seven key values repeat; for
			// example, index 8 uses keyTable[1].
			chars[i] = (char) (chars[i] ^ (65 ^ keyTable[i % 7]));
		}
		return new String(chars).intern();
	}
}
