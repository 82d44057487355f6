package unnamed;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class StatusPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private ProgressPanel content;
	private AppContext3 controller;
	private JPanel actionBar;
	private EffectLabel label;
	private static final String hint;
	private static final int fontSize = 11;
	private static final String[] strings;


	static {
		// Builds the string table by XOR-decoding two data blocks
		String[] strData = new String[13];
		int strIdx = 0;
		String dataSource = "";
		int dataLen = dataSource.length();
		char len = '\u0005';
		int srcIdx = -1;
		int seed = 26;
		boolean lastBlock = false;
		for (;;) {
			srcIdx++;
			char[] chars = dataSource.substring(srcIdx, srcIdx + len).toCharArray();
			int charIdx = 0;
			do {
				chars[charIdx] = (char) (chars[charIdx] ^ (seed ^ switch (charIdx % 7) {
				case 0:
					yield 58;
				case 1:
					yield 83;
				case 2:
					yield 1;
				case 3:
					yield 40;
				case 4:
					yield 33;
				case 5:
					yield 22;
				default:
					yield 12;
				}));
				charIdx++;
			} while (charIdx < chars.length);
			strData[strIdx++] = new String(chars).intern();
			if ((srcIdx += len) < dataLen) {
				len = dataSource.charAt(srcIdx);
				continue;
			}
			if (lastBlock)
				break;
			dataSource = "";
			dataLen = dataSource.length();
			len = '\u001a';
			srcIdx = -1;
			seed = 22;
			lastBlock = true;
		}
		strings = strData;
		hint = strings[4];
	}

	public ProgressPanel getContent() {
		return this.content;
	}

	public EffectLabel getLabel() {
		return this.label;
	}

	public void setLabelText(String str) {
		this.label.setText(str);
	}

	public void setController(AppContext3 controller) {
		this.controller = controller;
	}

	/**
	 * Create panel
	 */
	public StatusPanel(AppContext3 controller) {
		this.content = null;
		this.controller = controller;
		setLayout(new MigLayout(strings[5],
				strings[8],
				strings[7]));
		this.actionBar = new JPanel();
		add(this.actionBar, strings[6]);
		this.actionBar.setLayout(new MigLayout(strings[0],
				strings[12],
				strings[1]));
		Counter3[] themes = ColorPanel2.getSharedTheme();
		this.label = new EffectLabel("");
		this.label.setLabelFont(new Font(strings[3], Font.PLAIN, fontSize));
		this.actionBar.add(this.label, strings[11]);
		JButton hintButton = new JButton("");
		hintButton.setEnabled(false);
		hintButton.setVisible(false);
		hintButton.setSize(30, 50);
		hintButton.setIcon(ImageIcons.loadIcon(strings[2], strings[9], 12));
		this.actionBar.add(hintButton, strings[10]);
		hintButton.addActionListener(e -> {
		});
		if (themes != null) {
			int count = Counter3.getCount();
			count++;
			Counter3.setCount(count);
		}
	}

}
