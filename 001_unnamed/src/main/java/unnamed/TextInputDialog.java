/*
 * An application-modal dialog that asks for one line of text. A MigLayout panel holds a label and
 * a preselected text field inside a JOptionPane with two button options and a blank icon.
 * propertyChange watches the option pane, sets confirmed when the chosen value equals the confirm
 * string, and then hides the dialog. Callers then read isConfirmed and getText. setVisible
 * registers the dialog with the dialog tracker while it is shown and unregisters it when it is
 * hidden or when FileSelectDialog reports a nonzero mode.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class TextInputDialog extends JDialog implements ActionListener, PropertyChangeListener, KeyFilter
{
	// 字符串表解码用的异或序列
	private static final int[]	KEY_TABLE	= { 7, 25, 91, 107, 74, 50, 13 };

	static private final String[] strings;

	static
	{
		// 解码字符串表
		final String[] table = new String[10];
		// count is the first free slot after the first source, so the second unpack call writes
		// its strings straight after those.
		final int count = unpack("", 10, 118, table, 0);
		unpack("", 7, 95, table, count);
		strings = table;
	}

	/**
	 * Must stay below the static block, because static initializers run top to bottom and strings
	 * is still null before that block.
	 */
	static private final String primaryText = strings[9];

	static private final String secondaryText = strings[8];

	// 供显示传入内容使用 
	JTextField		textField;

	// 显示对话框的面板 
	JOptionPane		optionPane;

	// 输入框前的提示标签
	private JLabel	messageLabel;

	// 是否已确定输入 
	private boolean		confirmed;

	// 按钮对象  
	private Object[]	options;

	public JOptionPane getOptionPane()
	{
		return optionPane;
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}

	public String getText()
	{
		return textField.getText();
	}

	/**
	 * 构造函数。
	 */
	public TextInputDialog(Window windowParent, final Component component,
			final String text, final String caption, final String filter)
	{
		// 设置对话框GUI样式 
		super(windowParent, Dialog.ModalityType.APPLICATION_MODAL);

		// 初始化数据成员 
		options = new Object[] { strings[9], strings[2] };
		this.confirmed = false;

		//
		// 设置此次对话框的标题栏 
		THIS:
		{
			setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
			setResizable(false);
			setTitle(caption);

			// 以父组件的大小为参考计算放置位置
			final Dimension dxDy = component != null ? component.getSize()
					: new Dimension(0, 0);

			// dxDy is never null here because a missing component yields a zero Dimension. The
			// setBounds call that follows then overrides this placement: a 400x200 component puts
			// the top-left at (200, 100), and the size is always 300x150.
			if (dxDy != null)
			{
				setLocationRelativeTo(component);
			}

			// 设置对话框的位置与大小 
			setBounds(dxDy.width / 2, dxDy.height / 2, 300, 150);
		}

		// 面板布局. 
		final JPanel pnlMain = new JPanel();
		{
			pnlMain.setLayout(new MigLayout("", strings[4], strings[3]));
			messageLabel = new JLabel(filter);
			pnlMain.add(messageLabel, strings[5]);

			textField = new JTextField(15);
			// String.valueOf turns a null text into the word "null" rather than failing.
			textField.setText(String.valueOf(text));
			textField.selectAll();
			pnlMain.add(textField, strings[1]);
		}

		// A 1x1 transparent ARGB image makes the WARNING_MESSAGE pane show no visible warning
		// sign.
		final ImageIcon icon = new ImageIcon(new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB));
		//设置对话框 , 其中options变量为用户按钮对象
		optionPane = new JOptionPane(pnlMain, JOptionPane.WARNING_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				icon,// 空白图标
				options, options[0]);

		setContentPane(optionPane);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		/**
		 * 添加多事件处理者 . 
		 */
		addWindowListener(new WindowClosingSelectListener(this));
		addComponentListener(new SelectAllShowListener(this));
		// The buttons only set the option pane's value property; this listener turns that change
		// into confirm and hide.
		optionPane.addPropertyChangeListener(this);

		// 相对父窗口定位
		if (windowParent != null)
		{
			setLocationRelativeTo(windowParent);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
	}

	/**
	 * 主要是监听JOptionPane optionPane发生的属性变化事件
	 */
	public void propertyChange(PropertyChangeEvent e)
	{
		String prop = e.getPropertyName();

		// 仅处理对话框可见时来自optionPane的事件
		if (isVisible() && (e.getSource() == optionPane))
		{
			// Only these two property names end the dialog; any other property change leaves it
			// open.
			if (strings[6].equals(prop)
					|| strings[0].equals(prop))
			{
				// 获取用户选择的值
				final Object value = optionPane.getValue();

				// 与确认选项相符时置confirmed为true
				if (value instanceof String && strings[7].equals((String) value))
				{
					confirmed = true;
				}

				// 关闭对话框窗口
				AppContext3.getDialogTracker().unregister(this);
				setVisible(false);
			}
		}
	}

	@Override
	public void setVisible(boolean visible)
	{
		int mode = FileSelectDialog.getMode();

		// 显示时登记对话框
		if (visible == true)
		{
			AppContext3.getDialogTracker().register(this);
			// A nonzero FileSelectDialog mode undoes the registration at once, so the dialog is
			// shown without being tracked.
			if (mode != 0)
			{
				AppContext3.getDialogTracker().unregister(this);
			}
		}
		else
		// 隐藏时取消登记
		{
			AppContext3.getDialogTracker().unregister(this);
		}

		// 最后再调用核心的显示处理
		super.setVisible(visible);
	}

	@Override
	public boolean matchesKey(KeyEvent e)
	{
		// Accepts every key event.
		return true;
	}

	// 解出打包的字符串：首段长度已知，其后每段以长度字符开头
	private static int unpack(String packed, int firstLength, int key, String[] target, int index)
	{
		// Uses the same piece layout as LinkEditorPane.unpack, but XORs with this class's
		// KEY_TABLE. It returns the next free index in target.
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			final char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				chars[i] = (char) (chars[i] ^ (key ^ KEY_TABLE[i % 7]));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
			{
				return index;
			}
			length = packed.charAt(pos++);
		}
	}
}
