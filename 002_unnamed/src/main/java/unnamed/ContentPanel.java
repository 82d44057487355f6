/*
 * Builds a Swing panel that nests a wrapper JPanel holding one ProgressPanel, both laid out with
 * MigLayout. Their constraint strings come from a static table that is filled once when the class
 * loads. The constructor does all of the setup, and getContent returns the inner ProgressPanel.
 */
package unnamed;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ContentPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private ProgressPanel content = null;
	@SuppressWarnings("unused")
	private AppContext3 controller;
	/**
	 * Sits between this panel and the ProgressPanel and has its own MigLayout.
	 */
	private JPanel wrapper = null;
	private static final String[] strings;

	static {
		// Builds the string table by XOR-decoding two data blocks
		String[] strData = new String[8];
		int strIdx = 0;
		String dataSource = "";
		int dataLen = dataSource.length();
		char len = '$';
		int srcIdx = -1;
		int seed = 70;
		boolean lastBlock = false;
		for (;;) {
			srcIdx++;
			char[] chars = dataSource.substring(srcIdx, srcIdx + len).toCharArray();
			int charIdx = 0;
			do {
				// The key is the seed XORed with one of seven constants chosen by position modulo
				// 7, so index 8 uses the case-1 constant.
				chars[charIdx] = (char) (chars[charIdx] ^ (seed ^ switch (charIdx % 7) {
				case 0:
					yield 92;
				case 1:
					yield 29;
				case 2:
					yield 63;
				case 3:
					yield 47;
				case 4:
					yield 116;
				case 5:
					yield 80;
				default:
					yield 33;
				}));
				charIdx++;
			} while (charIdx < chars.length);
			strData[strIdx++] = new String(chars).intern();
			// Each later segment is preceded by one char holding its length.
			if ((srcIdx += len) < dataLen) {
				len = dataSource.charAt(srcIdx);
				continue;
			}
			// Two blocks are read in turn, each with its own starting length and seed, and
			// lastBlock stops the loop after the second.
			if (lastBlock)
				break;
			dataSource = "";
			dataLen = dataSource.length();
			len = '#';
			srcIdx = -1;
			seed = 96;
			lastBlock = true;
		}
		strings = strData;
	}

	public void setController(AppContext3 controller) {
		this.controller = controller;
	}

	public ProgressPanel getContent() {
		return content;
	}

	/**
	 * Create panel
	 */
	public ContentPanel(AppContext3 controller) {
		setBorder(null);
		this.controller = controller;
		// The three MigLayout arguments are the layout, column and row constraints, in that order.
		setLayout(new MigLayout(strings[2],
				strings[1],
				strings[7]));
		this.wrapper = new JPanel();
		add(this.wrapper, strings[0]);
		this.wrapper.setLayout(new MigLayout(strings[3],
				strings[4],
				strings[5]));
		this.content = new ProgressPanel(false);
		this.wrapper.add(this.content, strings[6]);
	}
}
